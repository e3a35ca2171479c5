/*
 * Maps the nodeTypes root element to a list of nodeType children.
 */
package org.telvalor.rem2.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NodeTypes", propOrder = {
    "nodeTypes"
})
@XmlRootElement(name = "nodeTypes")
public class NodeTypes {

    @XmlElement(name = "nodeType")
    protected List<NodeType> nodeTypes;

    // Creates the list on the first call and hands back the same instance, so callers build the
    // document by adding to it.
    public List<NodeType> getNodeTypes() {
        if (nodeTypes == null) {
            nodeTypes = new ArrayList<NodeType>();
        }
        return this.nodeTypes;
    }

}
