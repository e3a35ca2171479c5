/*
 * Builds NoContentNode trees in which each jcr:data property holds the fixed text "no content" and
 * none of the stored bytes, while the rest of the tree converts as usual.
 */
package org.telvalor.rem2.convert;

import javax.jcr.Node;
import javax.jcr.Property;

/**
 * Creates an instance of {@code NoContentNode}.
 * Use for representation of node with very large contents (e.g. binary nodes).
 * 
 *
 */
public class JcrToRem2NoContentNode extends AbstractJcrToRem2Node<NoContentNode> {

    @Override
    protected NoContentNode newInstance() {
        return new NoContentNode();
    }

    @Override
    protected void convertContent(Property source, Node sourceNode,
            org.telvalor.rem2.schema.Property target) throws Exception {
        // Because the value is now set, the base class skips its string fallback, so the binary is
        // never read.
        target.setValue("no content");

    }
}
