/*
 * Expander for folder nodes, which hold no stored content; the body is one line of text naming the
 * folder path, served as plain text.
 */
package org.telvalor.rem2.expand;

import javax.jcr.Node;

import org.apache.log4j.Logger;
import org.springframework.http.MediaType;

public class FolderNodeExpander extends AbstractNodeExpander {

    private static Logger log = Logger.getLogger(FolderNodeExpander.class);

    public FolderNodeExpander(Node node) {
        super(node);
    }

    @Override
    public String getContentAsString() {
        try {
            return "Folder: " + getNode().getPath();
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    // A folder has no mime type, but we will simulate one
    @Override
    public MediaType getContentType() {
        return MediaType.TEXT_PLAIN;
    }

    @Override
    public Long getContentLength() {
        // Counts the bytes of the same string the converter writes, in the same platform default
        // encoding; for example, path /docs gives "Folder: /docs", which is 13 bytes.
        return new Long(this.getContentAsString().getBytes().length);
    }

}
