/*
 * Default expander for nodes with no special behavior; it adds a Content-Length taken from the
 * size of the node's binary content.
 */
package org.telvalor.rem2.expand;

import javax.jcr.Node;

import org.apache.log4j.Logger;
import org.telvalor.rem2.JcrUtils;

public class DefaultNodeExpander extends AbstractNodeExpander {
    
    private static Logger log = Logger.getLogger(DefaultNodeExpander.class);

    public DefaultNodeExpander(Node node) {
        super(node);
    }

    @Override
    public Long getContentLength() {
		long length = JcrUtils.getBinarySize(this.getContentValue());
		// A size of -1 maps to null, so no length header is sent.
		if (length == -1) {
			return null;
		}
		return length;
    }
}
