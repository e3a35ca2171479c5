package org.telvalor.rem2.convert;

import com.sun.syndication.feed.module.Module;
import com.sun.syndication.feed.rss.Channel;
import com.sun.syndication.feed.rss.Description;
import com.sun.syndication.feed.rss.Item;

import java.util.Date;

import javax.jcr.Node;
import javax.jcr.Value;
import javax.jcr.query.Row;
import javax.jcr.query.RowIterator;

import org.springframework.core.convert.converter.Converter;
import org.telvalor.rem2.service.Rem2QueryResult;

/**
 * Converts a JCR query result into a REM RSS channel.  Most of the logic is generic to all
 * REM RSS channels, with the exception of module handling.
 */
public abstract class QueryResultToRssChannelConverter <T extends Module, U extends Channel> implements Converter<Rem2QueryResult, U>{
    
    private static final String SELECTOR_PARENT = "parent";
    private static final String SELECTOR_CHILD = "child";

    @Override
    public U convert(Rem2QueryResult qr) {
        U channel = null;
        try {        
            channel = createChannel("rss_2.0");
            String where;
            if (qr.getWhere() != null && !qr.getWhere().isEmpty()) {
                where = '[' + qr.getWhere() + ']';
            } else {
                where = "[all results]";
            }
            channel.setDescription("RSS Search Results for " + where);
            channel.setTitle("RSS Search");
            channel.setLink(qr.getUrl());

            RowIterator ri = qr.getQueryResult().getRows();    
            Date channelPubDate = new Date(0);

            while (ri.hasNext()) {

                // parent node is the root of the package
                // child node is the content
                Row row = ri.nextRow();
                Node node = row.getNode(SELECTOR_PARENT);
                Node content = row.getNode(SELECTOR_CHILD);

                Item item = new Item();
                item.setLink(qr.getBaseUrl() + node.getPath());

                if (node.hasProperty("rem:description")) {
                    Description desc = new Description();
                    desc.setValue(node.getProperty("rem:description").getString());
                    item.setDescription(desc);
                }

                // the channel date is the latest modification date of all items
                Value pubDate = content.getProperty("{http://www.jcp.org/jcr/1.0}lastModified").getValue();
                item.setPubDate(pubDate.getDate().getTime());
                if (pubDate.getDate().getTime().after(channelPubDate)) {
                    channelPubDate = pubDate.getDate().getTime();
                }

                // an RSS item is permitted only a single module, but that can
                // have multiple handlers

                T module = createModule(node, content, qr);

                item.getModules().add(module);   // can have at most one of these for RSS

                // this method must do item.setTitle()
                // and can override other item settings, e.g. link and description
                updateItem(item, node, content, module);

                channel.getItems().add(item);
            }
            channel.setPubDate(channelPubDate);
            channel.setLastBuildDate(channelPubDate);
            return channel;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    
    protected abstract void updateItem(Item item, Node node, Node content, T module) throws Exception;
    protected abstract U createChannel(String type);  
    protected abstract T createModule(Node node, Node content, Rem2QueryResult qr) throws Exception;

}
