/*
 * Builds plain REM2 Node instances and takes all other conversion behavior from the base
 * converter.
 */
package org.telvalor.rem2.convert;

import org.telvalor.rem2.schema.Node;

/**
 * Converts JCR nodes to corresponding REM2 Node class instances.
 */
public class JcrToRem2Node extends AbstractJcrToRem2Node<Node> {

    @Override
    protected Node newInstance() {
        return new Node();
    }
}
