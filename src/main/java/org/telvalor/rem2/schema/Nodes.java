/*
 * Maps the nodes root element to a list of node children.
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
@XmlType(name = "Nodes", propOrder = {
    "nodes"
})
@XmlRootElement(name = "nodes")
public class Nodes {

    // Each child is a full Node that can hold its own properties and nested nodes, so this root
    // carries a list of trees rather than flat entries.
    @XmlElement(name = "node")
    protected List<Node> nodes;

    // The list is created on the first call and the live list is returned. QueryController fills
    // it with addAll and then returns the wrapper as the response body.
    public List<Node> getNodes() {
        if (nodes == null) {
            nodes = new ArrayList<Node>();
        }
        return this.nodes;
    }

}
