/*
 * Supplies the CAAS-specific hooks for the RSS channel converter, creating a CaasChannel and
 * building a CaasModule for each node, with an optional rem:type and the jcr:mimeType of the
 * content node.
 */
package org.telvalor.rem2.convert;

import com.sun.syndication.feed.rss.Item;

import javax.jcr.Node;

import org.telvalor.rem2.rome.CaasModule;
import org.telvalor.rem2.rome.CaasModuleImpl;
import org.telvalor.rem2.service.CaasChannel;
import org.telvalor.rem2.service.Rem2QueryResult;

public class CaasQueryResultToRssChannelConverter extends QueryResultToRssChannelConverter<CaasModule,CaasChannel> {

    @Override
    protected CaasModule createModule(Node node, Node content, Rem2QueryResult qr) throws Exception {
        CaasModule module = new CaasModuleImpl();
        // rem:type is optional and is left unset when absent.
        if (node.hasProperty("rem:type")) {
            module.setType(node.getProperty("rem:type").getString());
        }
        // The content node must have jcr:mimeType; if it doesn't, the exception goes back to the
        // base converter.
        module.setMimeType(content.getProperty("{http://www.jcp.org/jcr/1.0}mimeType").getString());
        return module;
    }

    @Override
    protected void updateItem(Item item, Node node, Node content, CaasModule module) throws Exception {
        // The item title is the node name, so items for same-named nodes in different folders get
        // the same title.
        item.setTitle(node.getName()); //TODO: wire up property or something
    }

    @Override
    protected CaasChannel createChannel(String type) {
        return new CaasChannel(type);
    }

}
