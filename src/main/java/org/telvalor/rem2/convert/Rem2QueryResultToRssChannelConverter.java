/*
 * Supplies the REM2-specific steps of the generic RSS conversion. The base convert calls
 * createChannel once, then calls createModule and then updateItem for each result row, passing the
 * same module to both. createModule fills a Rem2Module from properties of the package node and its
 * content node. updateItem reads that module back to set the item's title, author and link
 * override, and it adds popularity to the module.
 */
package org.telvalor.rem2.convert;

import com.sun.syndication.feed.rss.Item;

import javax.jcr.Node;

import org.telvalor.rem2.Behavior;
import org.telvalor.rem2.rome.PointOfContact;
import org.telvalor.rem2.rome.Rem2Module;
import org.telvalor.rem2.rome.Rem2ModuleImpl;
import org.telvalor.rem2.service.Rem2Channel;
import org.telvalor.rem2.service.Rem2QueryResult;
import org.telvalor.rem2.service.RemProperties;

public class Rem2QueryResultToRssChannelConverter extends QueryResultToRssChannelConverter<Rem2Module, Rem2Channel> {


    @Override
    protected Rem2Module createModule(Node node, Node content, Rem2QueryResult qr) throws Exception {
        Rem2Module module = new Rem2ModuleImpl();
        if (node.hasProperty("rem:type")) {
            module.setType(node.getProperty("rem:type").getString());
        }
        // Content nodes must carry jcr:mimeType, because getProperty throws when it is absent and
        // the base convert turns that into a RuntimeException that fails the whole channel.
        module.setMimeType(content.getProperty("{http://www.jcp.org/jcr/1.0}mimeType").getString());
        // The contact is created lazily by the first rem:poc.* property that is present. If none
        // of the four properties exist it stays null and the module gets no contact.
        PointOfContact poc = null;
        if (node.hasProperty("rem:poc.email")) {
            poc = (poc == null) ? new PointOfContact() : poc;
            poc.setEmail(node.getProperty("rem:poc.email").getString());
        }
        if (node.hasProperty("rem:poc.firstName")) {
            poc = (poc == null) ? new PointOfContact() : poc;
            poc.setFirstName(node.getProperty("rem:poc.firstName").getString());
        }
        if (node.hasProperty("rem:poc.lastName")) {
            poc = (poc == null) ? new PointOfContact(): poc;
            poc.setLastName(node.getProperty("rem:poc.lastName").getString());
        }
        if (node.hasProperty("rem:poc.note")) {
            poc = (poc == null) ? new PointOfContact() : poc;
            poc.setNote(node.getProperty("rem:poc.note").getString());
        }
        if (poc != null) {
            // The null flag is cleared only on a contact that received at least one field.
            poc.setNull(false);
            module.setPoc(poc);
        }

        // Uses the same rule as the base item link, base URL plus node path; for example, base
        // "/rem" and path "/pkg/a" give "/rem/pkg/a".
        module.setRepositoryUrl(qr.getBaseUrl() + node.getPath());

        if (node.hasProperty(RemProperties.IMAGE_URI)) {
            module.setImage(node.getProperty(RemProperties.IMAGE_URI).getString());
        }
        if (node.hasProperty("rem:type")) {
            module.setType(node.getProperty("rem:type").getString());
        }
        module.setMimeType(content.getProperty("{http://www.jcp.org/jcr/1.0}mimeType").getString());
        if (node.hasProperty("rem:behavior")) {
            // The stored text is passed through Behavior.forName and stored as the name that
            // Behavior reports. updateItem parses it back with forName.
            module.setRepositoryBehavior(Behavior.forName(node.getProperty("rem:behavior").getString()).getName());
        }
        return module;                    
    }
    
    @Override
    protected void updateItem(Item item, Node node, Node content, Rem2Module module) throws Exception {
        // The base class relies on this method to set the title: rem:name when present, otherwise
        // the JCR node name.
        if (node.hasProperty("rem:name")) {
            item.setTitle(node.getProperty("rem:name").getString());
        } else {
            item.setTitle(node.getName());
        }
        // The author is set only when createModule built a contact, that is, when at least one
        // rem:poc.* property existed.
        if (module.getPoc() != null) {
            item.setAuthor(module.getPoc().getFullEmail());
        }
        
        // repositoryBehavior is set only when rem:behavior exists, so items without it keep the
        // link set by the base class.
        if (module.getRepositoryBehavior() != null) {
            Behavior behavior = Behavior.forName(module.getRepositoryBehavior());
            // for REDIRECT and PROXY the item links to the target stored in the content data
            if (behavior == Behavior.REDIRECT || behavior == Behavior.PROXY) {
                item.setLink(content.getProperty("{http://www.jcp.org/jcr/1.0}data").getString());
            }
        }
        if (node.hasProperty("rem:popularity")) {
            // The module is the same object already added to the item, so popularity set here
            // still appears in the item's module.
            module.setPopularity(node.getProperty("rem:popularity").getDecimal());
        }
    }

    @Override
    protected Rem2Channel createChannel(String type)  {
        // The base convert always passes "rss_2.0" as the type.
        return new Rem2Channel(type);
    }
    
}
