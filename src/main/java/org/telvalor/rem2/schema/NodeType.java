/*
 * Maps a nodeType element: child node definitions, an optional supertypes wrapper and property
 * definitions as child elements in that order, plus name, primaryItemName and four flag
 * attributes. JAXB fills the fields directly. The list getters create their lists on demand, and
 * the flag getters turn an absent attribute into false. A reader of a node type therefore never
 * gets null from a list or a flag, but can get null from getSupertypes and getPrimaryItemName.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NodeType", propOrder = {
    "childNodes",
    "supertypes",
    "propertyDefinitions"
})
@XmlRootElement(name = "nodeType")
public class NodeType {

    @XmlElement(name = "childNode")
    protected List<NodeDefinition> childNodes;
    // This field is not created lazily. It stays null when no supertypes element was read or set,
    // so callers must check for null before reading the list inside it.
    protected Supertypes supertypes;
    @XmlElement(name = "propertyDefinition")
    protected List<PropertyDefinition> propertyDefinitions;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "primaryItemName")
    protected String primaryItemName;
    @XmlAttribute(name = "hasOrderableChildNodes")
    protected Boolean hasOrderableChildNodes;
    @XmlAttribute(name = "isAbstract")
    protected Boolean isAbstract;
    @XmlAttribute(name = "isMixin")
    protected Boolean isMixin;
    @XmlAttribute(name = "isQueryable")
    protected Boolean isQueryable;

    // Returns the live list, so additions made here are written out on marshalling; the same holds
    // for getPropertyDefinitions.
    public List<NodeDefinition> getChildNodes() {
        if (childNodes == null) {
            childNodes = new ArrayList<NodeDefinition>();
        }
        return this.childNodes;
    }

    public Supertypes getSupertypes() {
        return supertypes;
    }

    public void setSupertypes(Supertypes value) {
        this.supertypes = value;
    }

    public List<PropertyDefinition> getPropertyDefinitions() {
        if (propertyDefinitions == null) {
            propertyDefinitions = new ArrayList<PropertyDefinition>();
        }
        return this.propertyDefinitions;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getPrimaryItemName() {
        return primaryItemName;
    }

    public void setPrimaryItemName(String value) {
        this.primaryItemName = value;
    }

    // An absent hasOrderableChildNodes reads as false. isAbstract, isMixin and isQueryable follow
    // the same rule, and passing null to any of their setters restores that default.
    public boolean isHasOrderableChildNodes() {
        if (hasOrderableChildNodes == null) {
            return false;
        } else {
            return hasOrderableChildNodes;
        }
    }

    public void setHasOrderableChildNodes(Boolean value) {
        this.hasOrderableChildNodes = value;
    }

    public boolean isIsAbstract() {
        if (isAbstract == null) {
            return false;
        } else {
            return isAbstract;
        }
    }

    public void setIsAbstract(Boolean value) {
        this.isAbstract = value;
    }

    public boolean isIsMixin() {
        if (isMixin == null) {
            return false;
        } else {
            return isMixin;
        }
    }

    public void setIsMixin(Boolean value) {
        this.isMixin = value;
    }

    public boolean isIsQueryable() {
        if (isQueryable == null) {
            return false;
        } else {
            return isQueryable;
        }
    }

    public void setIsQueryable(Boolean value) {
        this.isQueryable = value;
    }

}
