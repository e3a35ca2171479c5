/*
 * Runs JCR-SQL2 queries over file nodes and converts the results into RSS channels, schema Node
 * lists or a zip archive. queryFileNodes builds the base statement with the query object model, as
 * an inner join of a parent selector of the requested type to its resource child. It then appends
 * the caller's where text and runs the query. The converters read each row back through the same
 * two selector names. Channel results are wrapped in Rem2QueryResult so that the converter also
 * receives the where text and the URLs.
 */
package org.telvalor.rem2.service;

import com.sun.syndication.feed.rss.Channel;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.jcr.Binary;
import javax.jcr.NodeIterator;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.QueryResult;
import javax.jcr.query.Row;
import javax.jcr.query.RowIterator;
import javax.jcr.query.qom.ChildNodeJoinCondition;
import javax.jcr.query.qom.Column;
import javax.jcr.query.qom.Join;
import javax.jcr.query.qom.QueryObjectModelFactory;
import javax.jcr.query.qom.Selector;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.ConversionService;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.stereotype.Service;
import org.telvalor.rem2.JcrUtils;
import org.telvalor.rem2.convert.NoContentNode;
import org.telvalor.rem2.schema.Node;
import org.telvalor.rem2.security.JcrSessionFactory;

@Service
public class QueryServiceImpl implements QueryService {

    private static Logger log = Logger.getLogger(QueryServiceImpl.class);
    /**
     * The names are shared between building the join and reading rows back, and a caller's where
     * text must use them as well, for example [parent].[rem:type] = 'x'.
     */
    private static final String SELECTOR_PARENT = "parent";
    private static final String SELECTOR_CHILD = "child";
    
    @Autowired
    JcrSessionFactory sessionFactory;

    @Autowired
    ConversionService converter;

    @Autowired
    JcrUtils jcrUtils;

    /**
     * Writes each NoContentNode as XML into the current zip entry.
     */
    @Autowired
    Jaxb2Marshaller marshaller;

    /*
     * (non-Javadoc)
     * @see
     * org.telvalor.rem2.service.QueryService#queryMarketplaceAsChannel(java.lang.String,
     * java.lang.String, java.lang.String)
     */
    @Override
    public Channel queryMarketplaceAsChannel(String where, String baseUrl, String url) {
        // Parents are limited to nodes of the marketplace mixin type, and the result is converted
        // to a Rem2Channel.
        return converter.convert(new Rem2QueryResult(queryFileNodes(RemProperties.MARKETPLACE_MIX_NODE_TYPE, where), where, baseUrl, url), Rem2Channel.class);
    }

    /*
     * (non-Javadoc)
     * @see
     * org.telvalor.rem2.service.QueryService#queryAsNodes(java
     * .lang.String)
     */
    @Override
    public List<Node> queryAsNodes(String where) {
        // Uses the default file type query and returns full nodes, content included.
        return convertToNodes(queryFileNodes(where));
    }

    /*
     * (non-Javadoc)
     * @see
     * org.telvalor.rem2.service.QueryService#queryToZipStream(java.lang
     * .String, java.io.OutputStream)
     */
    @Override
    public void queryToZipStream(String where, OutputStream os) {
        convertToZipOutput(queryFileNodes(where), os);
    }

    @Override
    public List<Node> queryTypeAsNodes(String type, String where, boolean includeContent) {
        // With content, rows become Node; without it, they become NoContentNode.
        if (includeContent) {
            return convertToNodes(queryFileNodes(type, where));
        } else {
            return convertToNodeList(queryFileNodes(type, where));
        }
    }
    
    @Override
    public Channel queryCaasAsChannel(String where, String baseUrl, String url) {
        // Unlike the marketplace channel, this uses the file type query with no type filter beyond
        // the where text, and converts to CaasChannel.
        return converter.convert(new Rem2QueryResult(queryFileNodes( where), where, baseUrl, url), CaasChannel.class);
    }
    
    private QueryResult queryFileNodes(String where) {
        return queryFileNodes("{http://www.jcp.org/jcr/nt/1.0}file", where);
    }
    
    private QueryResult queryFileNodes(String nodeType, String where) {

        QueryResult result = null;

        try {

            QueryManager qm = sessionFactory.getSession().getWorkspace().getQueryManager();
            QueryObjectModelFactory qom = qm.getQOMFactory();

            Selector parentSelector = qom.selector(nodeType, SELECTOR_PARENT);
            Selector childSelector = qom.selector("{http://www.jcp.org/jcr/nt/1.0}resource", SELECTOR_CHILD);
            ChildNodeJoinCondition cnjc = qom.childNodeJoinCondition(SELECTOR_CHILD, SELECTOR_PARENT);
            Join join = qom.join(parentSelector, childSelector, "jcr.join.type.inner", cnjc);
            // The query object model only produces the base SQL2 text through getStatement; the
            // final query is the plain string, so a where clause can be appended.
            Query query = qom.createQuery(join, null, null, null);
            String qString = query.getStatement();
            // A null or empty where runs the join unfiltered.
            if (where != null && !where.isEmpty()) {
                qString += " WHERE " + where;
            }
            log.debug("query: " + qString);
            result = qm.createQuery(qString, "JCR-SQL2").execute();
            return result;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * A single-selector query named selector with one column for it; only null skips the WHERE
     * clause here.
     */
    private QueryResult queryType(String nodeType, String where) {

        QueryResult result = null;
        try {
            QueryManager qm = sessionFactory.getSession().getWorkspace().getQueryManager();
            QueryObjectModelFactory qom = qm.getQOMFactory();
            Selector selector = qom.selector(nodeType, "selector");

            List<Column> columns = new ArrayList<Column>();
            columns.add(qom.column("selector", null, null));

            Query query = qom.createQuery(selector, null, null, columns.toArray(new Column[0]));
            String qString = query.getStatement();
            if (where != null) {
                qString += " WHERE " + where;
            }
            log.debug("query: " + qString);
            result = qm.createQuery(qString, "JCR-SQL2").execute();
            return result;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Return nodes matched by query
     */
    private List<Node> convertToNodes(QueryResult qr) {
        List<Node> nodes = new ArrayList<Node>();
        try {
            RowIterator ri = qr.getRows();
            while (ri.hasNext()) {
                // Only the parent file node of each row is converted; the resource child from the
                // join is ignored.
                javax.jcr.Node node = ri.nextRow().getNode(SELECTOR_PARENT);
                nodes.add(converter.convert(node, Node.class));
            }
            return nodes;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Write both rem2 node and content node to a zip stream
     */
    private void convertToZipOutput(QueryResult qr, OutputStream os) {
        // Wraps the caller's stream; closing zos at the end also closes os.
        ZipOutputStream zos = new ZipOutputStream(os);
        try {
            RowIterator ri = qr.getRows();

            while (ri.hasNext()) {
                Row row = ri.nextRow();
                javax.jcr.Node node = row.getNode(SELECTOR_PARENT);
                // e.g. file content
                javax.jcr.Node content = row.getNode(SELECTOR_CHILD);
                
                // write r2 document

                // zip entry name must not have leading slash
                String contentEntryName = node.getPath().substring(1);
                // For a node path of /docs/a.txt the entries are docs/a.txt.node.xml for the
                // metadata and docs/a.txt for the content.
                String nodeEntryName = contentEntryName + RemProperties.EXPORT_SUFFIX;
                ZipEntry nodeEntry = new ZipEntry(nodeEntryName);
                zos.putNextEntry(nodeEntry);
                NoContentNode r2node = converter.convert(node, NoContentNode.class);
                // The metadata entry holds the node without its content; the bytes go in the next
                // entry.
                marshaller.marshal(r2node, new StreamResult(zos));

                // write content
                ZipEntry contentEntry = new ZipEntry(contentEntryName);
                // The content entry takes its time from the resource's lastModified date, so the
                // extracted files keep their repository timestamps.
                contentEntry.setTime(content.getProperty("{http://www.jcp.org/jcr/1.0}lastModified")
                        .getDate().getTimeInMillis());
                zos.putNextEntry(contentEntry);
                Binary bin = content.getProperty("{http://www.jcp.org/jcr/1.0}data").getBinary();
                InputStream in = bin.getStream();
                try {
                    IOUtils.copy(in, zos);
                } finally {
                    // The stream is closed and the binary disposed for each row, even when the
                    // copy fails.
                    in.close();
                    bin.dispose();
                }
            }

            zos.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private List<Node> convertToNodeList(QueryResult qr) {
        List<Node> nodes = new ArrayList<Node>();
        try {
            RowIterator ri = qr.getRows();

            while (ri.hasNext()) {
                Row row = ri.nextRow();
                javax.jcr.Node node = row.getNode(SELECTOR_PARENT);
                // NoContentNode is used for the list when includeContent is false.
                nodes.add(converter.convert(node, NoContentNode.class));
            }
            return nodes;

        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Return pointers only. These have name, path, and type attributes.
     */
    private List<Node> convertToNodePointers(QueryResult qr) {
        List<Node> nodes = new ArrayList<Node>();
        try {
            // QueryResult.getNodes needs a single-selector result, such as one from queryType;
            // join results are read row by row in the other converters.
            NodeIterator ni = qr.getNodes();
            while (ni.hasNext()) {
                javax.jcr.Node node = ni.nextNode();
                Node pointer = new Node();
                pointer.setName(node.getName());
                pointer.setPath(node.getPath());
                pointer.setType(node.getPrimaryNodeType().getName());
                nodes.add(pointer);
            }
            return nodes;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
