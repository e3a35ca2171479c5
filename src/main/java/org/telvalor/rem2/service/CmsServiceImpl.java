/*
 * Reads, writes and deletes content in a JCR repository through the session that sessionFactory
 * supplies, and converts between JCR nodes and the schema Node tree. Writes first resolve a parent
 * with findOrCreatePath and findOrCreateChild, which create any missing intermediate nt:folder
 * nodes. They then either import a schema Node tree recursively through createOrUpdate, or build a
 * file node whose jcr:content nt:resource child holds a binary through the private
 * createOrUpdateFileNode. Each public write method leaves its changes unsaved until a single
 * session save at the end. AccessDeniedException is rethrown unchanged, and other failures are
 * logged and wrapped in RuntimeException.
 */
package org.telvalor.rem2.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;

import javax.jcr.AccessDeniedException;
import javax.jcr.Binary;
import javax.jcr.Node;
import javax.jcr.PathNotFoundException;
import javax.jcr.PropertyType;
import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.nodetype.PropertyDefinition;
import javax.xml.transform.stream.StreamSource;

import org.apache.jackrabbit.api.JackrabbitRepository;
import org.apache.log4j.Logger;
import org.apache.tika.Tika;
import org.apache.tika.metadata.Metadata;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.ConversionService;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.telvalor.rem2.JcrUtils;
import org.telvalor.rem2.UriUtils;
import org.telvalor.rem2.convert.Encoding;
import org.telvalor.rem2.convert.Utils;
import org.telvalor.rem2.schema.Property;
import org.telvalor.rem2.security.JcrSessionFactory;

@Service
public class CmsServiceImpl implements CmsService {

    private static Logger log = Logger.getLogger(CmsServiceImpl.class);
      
    /**
     * getSession() is called again at each repository access instead of being kept in a field, so
     * every method works on whatever session the factory returns at that moment.
     */
    @Autowired
    JcrSessionFactory sessionFactory;
    
    @Autowired
    ConversionService converter;
    
    @Autowired
    Tika tika;
    
    @Autowired
    JcrUtils jcrUtils;
    
    /**
     * Used only by unmarshalNode to turn an XML stream into a schema Node.
     */
    @Autowired 
    Jaxb2Marshaller marshaller;
         
    /**
     * Resolves an absolute repository path; a missing path yields null rather than an exception,
     * and deleteItem and deleteFolder rely on this.
     */
    @Override
    public Node getJcrNode(String path) {
        try {
            Node node = sessionFactory.getSession().getNode(path);
            log.debug("Node found at path: " + node.getPath());
            return node;
        } catch (PathNotFoundException e) {
            log.info("Node not found: " + e.getMessage());
            return null;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Passes the result of getJcrNode straight to the conversion service, including null when the
     * path does not exist.
     */
    @Override
    public org.telvalor.rem2.schema.Node getCmsNode(String path) throws AccessDeniedException {
        return converter.convert(getJcrNode(path), org.telvalor.rem2.schema.Node.class);
    }  
    
    @Override
    public void createOrUpdateNode(org.telvalor.rem2.schema.Node node, String path) throws AccessDeniedException {
        createOrUpdateNode(node, path, false);
    }
       
    /**
     * skipIfNewer is handed to createOrUpdate for the top node only; the public overload always
     * passes false, so imports through it always overwrite.
     */
    private void createOrUpdateNode(org.telvalor.rem2.schema.Node node, String path, boolean skipIfNewer) throws AccessDeniedException {
        try {
            log.debug("Create or update node: " + node.getName());
            log.debug("Parent path: " + path);
            Node parent = findOrCreatePath(getRootNode(), path);
            createOrUpdate(node, parent, skipIfNewer);
            sessionFactory.getSession().save();
        } catch (AccessDeniedException denied) {
            throw denied;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }        
    }
    
    @Override
    public void createOrUpdateNode(InputStream stream, String path) throws AccessDeniedException {
        createOrUpdateNode(unmarshalNode(stream), path);
    }
    
    /**
     * Stores an uploaded file under path, or expands it entry by entry when expandZip is set and
     * it looks like a zip; nodeType applies only to the non-zip case.
     */
    @Override
    public void createOrUpdateNode(MultipartFile multipart, String path, boolean expandZip, String nodeType) throws AccessDeniedException {
        InputStream stream = null;
        try {
            Node parent = findOrCreatePath(getRootNode(), path);
            stream = multipart.getInputStream();
            // Zip entries always become nt:file nodes, so the caller's nodeType is ignored when
            // the archive is expanded.
            if (expandZip && isZipFile(multipart)) {
                createOrUpdateNodesFromZipFile(parent, stream);
            } else {
                createOrUpdateFileNode(
                        parent, multipart.getOriginalFilename(), 
                        multipartContentType(multipart.getContentType()), stream, 
                        nodeType, null);
            }
            // One save covers the whole upload, so every entry of an expanded zip is persisted
            // together.
            sessionFactory.getSession().save();
        } catch (AccessDeniedException denied) {
            throw denied;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        } finally {
            // The upload stream is closed whether the store succeeded or not, and a failure to
            // close is ignored.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {}
        }
    }
    
    /**
     * Defaults the node type to nt:file, given in expanded {uri}name form as the JCR API accepts.
     */
    @Override
    public void createOrUpdateFileNode(String pathAndName, String contentType, InputStream stream) throws AccessDeniedException {
        createOrUpdateFileNode(pathAndName, contentType, stream, 
        		"{http://www.jcp.org/jcr/nt/1.0}file");
    }
    
    @Override
    public void createOrUpdateFileNode(String pathAndName, String contentType, InputStream stream, String nodeType) throws AccessDeniedException {
        try {
        	// parts[0] is the folder path, created as nt:folder nodes if missing, and parts[1] is
        	// the node name.
        	String [] parts = splitPath(pathAndName);
            Node parent = findOrCreatePath(getRootNode(), parts[0]);
            createOrUpdateFileNode(parent, parts[1], contentType, stream, nodeType, null);
            sessionFactory.getSession().save();
        } catch (AccessDeniedException denied) {
            throw denied;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }    	
    }
    
    /**
     * Writes the binary into the jcr:content child of the named node, creating both if needed;
     * lastModified is null for direct uploads and holds the zip entry time for archive entries.
     */
    private void createOrUpdateFileNode(Node parent, String name, 
            String contentType, InputStream stream, String nodeType, Calendar lastModified) throws AccessDeniedException {
        Binary bin = null;
        try {
            
            log.debug("create or update file node: " + parent.getPath() + "/" + name);

            // An existing node is returned whatever its primary type, so nodeType only matters
            // when the node is created.
            Node target = findOrCreateChild(parent, name, nodeType);

            Node content = findOrCreateChild(
                    target, jcrUtils.qualifiedForm("{http://www.jcp.org/jcr/1.0}content"), 
                    "{http://www.jcp.org/jcr/nt/1.0}resource");            
            
            // The time check applies only to existing content whose jcr:data has not already been
            // changed in this session; data written earlier in the same session, such as a
            // repeated zip entry, is overwritten without a check.
            if ((!content.isNew()) && (!content.getProperty("{http://www.jcp.org/jcr/1.0}data").isModified()) && (lastModified != null)) {
                // skip update if existing content is more recent than lastModified param
                if (content.getProperty("{http://www.jcp.org/jcr/1.0}lastModified").getDate().after(lastModified)) {
                    log.debug("Target content more recent than source; skipping update");
                    return;
                }
            }
            
            // Reads the stream to its end into a repository Binary; for a zip this consumes only
            // the current entry.
            bin = sessionFactory.getSession().getValueFactory().createBinary(stream);
            log.debug("binary size: " + bin.getSize());
            
            // Mime type is set only on first creation, so later updates keep the stored
            // jcr:mimeType even when a new contentType is passed.
            if (content.isNew()) {
                log.debug("new content; setting mime type: " + contentType);
                // try to get mime type if not set
                contentType = contentType == null ? detectContentType(name, bin) : contentType;
                content.setProperty("{http://www.jcp.org/jcr/1.0}mimeType", contentType);
            } 
            
            content.setProperty("{http://www.jcp.org/jcr/1.0}data", bin);
            // Uses the supplied time when given, so imported zip entries keep their archive
            // timestamp; otherwise the time of this write is stored.
            content.setProperty("{http://www.jcp.org/jcr/1.0}lastModified", 
                    lastModified == null ? Calendar.getInstance() :
                        lastModified);
            content.setProperty("{http://www.jcp.org/jcr/1.0}lastModifiedBy", 
                    sessionFactory.getSession().getUserID());
            
        } catch (AccessDeniedException denied) {
            throw denied;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        } finally {
            // Releases the Binary once the properties are set; dispose runs on the skip and error
            // paths too.
            if (bin != null) bin.dispose();
        }
    }

    /**
     * Tika uses both the resource name, such as its extension, and the binary's bytes; the stream
     * is reopened from the Binary so the upload stream is not read twice.
     */
    private String detectContentType(String name, Binary bin) throws RepositoryException, IOException, AccessDeniedException {
        InputStream is = bin.getStream();
        try {
            Metadata metadata = new Metadata();
            metadata.set(Metadata.RESOURCE_NAME_KEY, name);
            String contentType = tika.detect(is, metadata);
            log.debug("Detected content type: " + contentType);
            return contentType;
        } finally {
            is.close();
        }
    }
    
    /**
     * Entries are processed in archive order, and each handler reads only the current entry's
     * bytes from the shared zip stream.
     */
    private void createOrUpdateNodesFromZipFile(Node parent, InputStream stream) throws AccessDeniedException {
        CloseSafeZipInputStream zis = new CloseSafeZipInputStream(stream);
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                log.debug("zip entry: " + entry.getName());
                if (entry.isDirectory()) {
                	log.debug("zip entry is a directory");
                    // Directory names are resolved relative to the upload parent, and every
                    // missing level becomes an nt:folder.
                    findOrCreatePath(parent, entry.getName());
                } else if (entry.getName().endsWith(RemProperties.EXPORT_SUFFIX)) {
                    // Export entries are placed by the path recorded in the unmarshalled node,
                    // counted from the repository root rather than the upload parent, and are
                    // skipped when the stored content is at least as new.
                    org.telvalor.rem2.schema.Node node = unmarshalNode(zis);
                    createOrUpdate(node, findOrCreatePath(getRootNode(), UriUtils.getParent(node.getPath())), true);
                } else {
                    // getTime() returns -1 when the entry has no time, so only a positive value
                    // sets lastModified; with null the newer-content check is skipped and the
                    // current time is stamped.
                    Calendar lastModified = null;
                    if (entry.getTime() > 0) {
                        lastModified = Calendar.getInstance();
                        lastModified.setTimeInMillis(entry.getTime());
                    }
                    // Entry names may contain slashes; findOrCreateChild then creates the
                    // intermediate folders beneath parent.
                    createOrUpdateFileNode(
                            parent, 
                            entry.getName(), null, 
                            zis, 
                            "{http://www.jcp.org/jcr/nt/1.0}file", 
                            lastModified);
                }
            }
        } catch (IOException e) {
            log.error(e);
            throw new RuntimeException(e);
        } finally {
            try {
                // The finally block calls closeStream whether or not processing succeeded, and its
                // IOException is ignored.
                zis.closeStream();
            } catch (IOException e) {}
        }
    }
    
    /**
     * Walks the folder names in order and descends one level per name, so an empty list returns
     * parent unchanged; for example, folders a and b produce or reuse parent/a and then
     * parent/a/b.
     */
    private Node findOrCreatePath(Node parent, String path) throws AccessDeniedException {
        List<String> folders = parseFolders(path);
        for (String folder : folders) {
        	log.debug("folder: " + folder);
            parent = (findOrCreateChild(parent, folder, "{http://www.jcp.org/jcr/nt/1.0}folder"));
        }
        return parent;
    }
    
    private org.telvalor.rem2.schema.Node unmarshalNode(InputStream stream) {
        return (org.telvalor.rem2.schema.Node)(marshaller.unmarshal(new StreamSource(stream)));
    }
    
    private String[] splitPath(String pathAndName) {
        return UriUtils.splitPath(pathAndName);
    }    
    
    private List<String> parseFolders(String path) {
        return UriUtils.parseFolders(path);
    }
    
    /**
     * Drops media-type parameters, so "text/plain; charset=UTF-8" becomes "text/plain"; a null
     * header stays null, which later triggers Tika detection.
     */
    private String multipartContentType(String value) {
        return value == null ? null : value.split(";")[0];
    }
    
    private Node getRootNode() {
        try {
            return sessionFactory.getSession().getRootNode();
        } catch (RepositoryException e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Unlike getJcrNode, a missing path here ends in a RuntimeException.
     */
    @Override
    public void addMixin(String path, String mixinType) throws AccessDeniedException {
        try {
            log.debug("Adding mixin " + mixinType + " to node: " + path);
            Node node = sessionFactory.getSession().getNode(path);
            node.addMixin(mixinType);
            sessionFactory.getSession().save();
        } catch (PathNotFoundException e) {
            log.info("Path not found: " + path);
            throw new RuntimeException(e);
        } catch (AccessDeniedException ex) {
            throw ex;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Refuses to remove an nt:folder, or a subtype of it, that still has children; any other node
     * is removed together with its whole subtree.
     */
    @Override
    public boolean deleteItem(String path) throws AccessDeniedException {
        try {
            Node node = getJcrNode(path);
            if (node == null) {
                return false;
            } else {
                if (node.isNodeType("{http://www.jcp.org/jcr/nt/1.0}folder") && node.hasNodes()) {
                    log.info("Attempt to delete non-empty folder: " + path);
                    throw new RuntimeException("Folder is not empty; cannot delete");
                } else {
                    sessionFactory.getSession().removeItem(path);
                    sessionFactory.getSession().save();
                    return true;
                }
            }
        } catch (PathNotFoundException e) {
            log.info("Path not found: " + path);
            return false;
        } catch (AccessDeniedException ex) {
            throw ex;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }    
    }

    /**
     * Removes a folder even when it has children; returns false for a missing path or a node that
     * is not an nt:folder.
     */
    @Override
    public boolean deleteFolder(String path) throws AccessDeniedException {
        try {
            Node node = getJcrNode(path);
            if ((node == null) || (!node.isNodeType("{http://www.jcp.org/jcr/nt/1.0}folder"))) {
                return false;
            } else {
                sessionFactory.getSession().removeItem(path);
                sessionFactory.getSession().save();
                return true;
            }
        } catch (AccessDeniedException ex) {
            throw ex;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }    
    }
    
    private void createOrUpdate(org.telvalor.rem2.schema.Node source, Node parent) throws AccessDeniedException {
        createOrUpdate(source, parent, false);
    }
    
    /**
     * Imports one schema node into parent and then recurses into its children; when skipIfNewer is
     * set, an nt:file whose stored jcr:content lastModified is equal to or later than the source's
     * is left untouched.
     */
    private void createOrUpdate(org.telvalor.rem2.schema.Node source, Node parent, boolean skipIfNewer) throws AccessDeniedException {
                       
        // The node is created with the source type only if missing; an existing node keeps its own
        // primary type.
        Node target = findOrCreateChild(parent, source.getName(), jcrUtils.qualifiedForm(source.getType()));
        
        try { 
            
            // if flag set...
            if (skipIfNewer) {
                if (target.isNodeType("{http://www.jcp.org/jcr/nt/1.0}file")) {
                    // does target have a content node
                    if (target.hasNode("{http://www.jcp.org/jcr/1.0}content")) {                  
                        Node content = target.getNode("{http://www.jcp.org/jcr/1.0}content");
                        Calendar targetLastModified = 
                                content.getProperty("{http://www.jcp.org/jcr/1.0}lastModified").getDate();
                        Calendar sourceLastModified = getContentLastModified(source);
                        // A source without a readable lastModified yields null here, so the update
                        // goes ahead.
                        if ((sourceLastModified != null) && (targetLastModified.compareTo(sourceLastModified) >= 0)) {
                            log.debug("Target lastModified is same or after source lastModified; skipping update");
                            return; // this is a return down to the private method, not the public method
                        }
                    } 
                }
            }

            // otherwise...
            for (Property prop : source.getProperties()) {
                if (prop.getName().equals(jcrUtils.qualifiedForm("{http://www.jcp.org/jcr/1.0}mixinTypes"))) {
                    for (String mixin : prop.getValues().getValues()) {
                        target.addMixin(mixin);
                    }
                }
            }
            // Runs after every mixin has been added so that property definitions contributed by
            // those mixins can be found for the target.
            for (Property prop : source.getProperties()) {
                updateNodeProperty(prop, target);
            }
                        
            // Children are imported through the two-argument overload, so skipIfNewer applies only
            // to this top node.
            for (org.telvalor.rem2.schema.Node childSource : source.getNodes()) {
                createOrUpdate(childSource, target);
            }
            
            // Overwrites any lastModified just imported from the source, so imported resource
            // nodes always carry the time of this import.
            if (target.isNodeType("{http://www.jcp.org/jcr/nt/1.0}resource")) {
                target.setProperty("{http://www.jcp.org/jcr/1.0}lastModified", Calendar.getInstance());
                target.setProperty("{http://www.jcp.org/jcr/1.0}lastModifiedBy", sessionFactory.getSession().getUserID());
            }
            
        } catch (AccessDeniedException ex) {
            throw ex;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }
 
    /**
     * Looks up the definition matching the property name on the target's node types and converts
     * the text values to its required type before setting them.
     */
    private void updateNodeProperty(Property prop, Node target) throws Exception {
        String propName = jcrUtils.qualifiedForm(prop.getName());
        PropertyDefinition def = JcrUtils.getPropertyDefinitionForName(target, propName);
        log.debug("Setting property: " + propName + " (" + PropertyType.nameFromValue(def.getRequiredType()) + ")");
        // Protected properties such as jcr:primaryType and jcr:mixinTypes are managed by the
        // repository and cannot be set, so they are skipped.
        if (def.isProtected()) {
            return; 
        } else if (
           (def.getRequiredType() == PropertyType.BINARY) && 
           (prop.getValue() != null) && 
           (prop.getValue().startsWith(JcrUtils.MAX_BINARY_MESSAGE_START))) {
           return; // throw away 'invalid' binary data
        }
        // Multi-valued definitions take the values list; single-valued ones take value.
        if (def.isMultiple()) {
            target.setProperty(def.getName(), 
                    Utils.convert(prop.getValues().getValues(), 
                            def.getRequiredType(), 
                            Encoding.forName(prop.getEncoding()), 
                            sessionFactory));
            
        } else {
            String value = prop.getValue();
            // Falls back to the values list only when it holds exactly one entry; with zero or
            // several entries value stays null and is still passed to the converter.
            if (value == null) {
                if (prop.getValues() != null) {
                    if (prop.getValues().getValues().size() == 1) {
                        value = prop.getValues().getValues().get(0);
                    }
                }
            }
            target.setProperty(def.getName(), 
                    Utils.convert(value, 
                            def.getRequiredType(), 
                            Encoding.forName(prop.getEncoding()), 
                            sessionFactory));
            
        }
    }
    
    /**
     * childPath may have several segments; existing nodes are looked up relative to parent, and on
     * a miss the intermediate folders are made as nt:folder and only the last segment gets
     * nodeType.
     */
    private Node findOrCreateChild(Node parent, String childPath, String nodeType) throws AccessDeniedException {
        Node child = null;
        try {
            // Skips the separator when parent is the root so the logged path does not start with a
            // double slash.
            log.debug("Looking for existing node at: " + parent.getPath() + (parent.getPath().equals("/") ? "" : "/") + childPath);
            child = parent.getNode(childPath);
            log.debug("Existing node found, type=" + child.getPrimaryNodeType().getName());
        } catch (PathNotFoundException e) {
            try {
                log.debug("Existing node not found, trying to create new node (type: " + nodeType + ")");
                String [] parts = splitPath(childPath);
                Node nodeParent = findOrCreatePath(parent, parts[0]);
                log.debug("path: " + parts[0]);
                log.debug("node name: " + parts[1]);
                child = nodeParent.addNode(parts[1], nodeType);
                log.debug("Node created");
            } catch (AccessDeniedException ex) {
                throw ex;
            } catch (Exception e2) {
                log.error(e2);
                throw new RuntimeException(e2);
            } 
        } catch (AccessDeniedException ex) {
            throw ex;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
        return child;
    }
    
    /**
     * Matches either the content type without parameters or a name ending in ".zip"; the name
     * check is case-sensitive.
     */
    private boolean isZipFile(MultipartFile multipart) {
        return "application/zip".equals(multipartContentType(multipart.getContentType())) || 
               multipart.getOriginalFilename().endsWith(".zip");
    }
    
    /**
     * Finds jcr:lastModified among the properties of the source's jcr:content child; if several
     * match, the last one found wins, and null means none exists.
     */
    private Property getLastModified(org.telvalor.rem2.schema.Node node) {
        Property prop = null;
        for (org.telvalor.rem2.schema.Node child : node.getNodes()) {
            if (child.getName().equals(jcrUtils.qualifiedForm("{http://www.jcp.org/jcr/1.0}content"))) {
                for (Property p : child.getProperties()) {
                    if (p.getName().equals(jcrUtils.qualifiedForm("{http://www.jcp.org/jcr/1.0}lastModified"))) {
                        prop = p;
                    }
                }
            }
        }
        return prop;
    }
    
    /**
     * Conversion failures are only logged and give null, which lets the import proceed without a
     * time check.
     */
    private Calendar getContentLastModified(org.telvalor.rem2.schema.Node node) {
        Calendar lastModified = null;
        Property prop = getLastModified(node);
        if (prop != null) {
            try {
                lastModified = Utils.convert(prop.getValue(), PropertyType.DATE, null, sessionFactory).getDate();
            } catch (Exception e) {
                log.error(e);
            }
        }
        return lastModified;    
    }
    
    /**
     * The repository is fetched before logout because the session is no longer usable afterwards;
     * only a Jackrabbit repository is shut down.
     */
    public void destroy() throws Exception {        
        Repository repository = sessionFactory.getSession().getRepository();
        sessionFactory.logout();
        if (repository instanceof JackrabbitRepository) {
            log.info("Shutting down repository");
            ((JackrabbitRepository)repository).shutdown();
        } 
    }
    


}
