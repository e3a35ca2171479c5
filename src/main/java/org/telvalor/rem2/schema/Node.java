/*
 * Maps a node element: name, path and type attributes, then its property children and its child
 * node elements, in that order. The lists are created on first use and returned live.
 */
package org.telvalor.rem2.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Only the two element fields appear in propOrder. The name, path and type fields are attributes,
 * which XML does not order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Node", propOrder = {
    "properties",
    "nodes"
})
@XmlRootElement(name = "node")
public class Node {

    @XmlElement(name = "property")
    protected List<Property> properties;
    // A node element nests node elements of its own type, so one document can carry a subtree of
    // any depth.
    @XmlElement(name = "node")
    protected List<Node> nodes;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "path")
    protected String path;
    @XmlAttribute(name = "type")
    protected String type;

    // There is no setter for the properties. A caller adds them to this list, and marshalling
    // writes the same list back out.
    public List<Property> getProperties() {
        if (properties == null) {
            properties = new ArrayList<Property>();
        }
        return this.properties;
    }

    // Recursion into children goes through this list. A never-touched null field and an empty list
    // both marshal to no child node elements, so both mean a leaf.
    public List<Node> getNodes() {
        if (nodes == null) {
            nodes = new ArrayList<Node>();
        }
        return this.nodes;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

}
