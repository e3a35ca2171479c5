/*
 * Extends the shared item attributes with three child elements written in the fixed propOrder: the
 * same-name-siblings flag, a default primary type and a list of required primary types. Unlike the
 * inherited attributes, the flag is a primitive boolean, so it has no null state and starts as
 * false.
 */
package org.telvalor.rem2.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Definition of a child node that may exist in this node type. Note that this definition applies for child nodes of this type and does not relate to this node type itself.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NodeDefinition", propOrder = {
    "allowSameNameSiblings",
    "defaultPrimaryType",
    "requiredPrimaryTypes"
})
public class NodeDefinition
    extends ItemDef {

    // The false default applies when the element is present but empty; an absent element leaves
    // the field at its Java default, which is also false.
    @XmlElement(defaultValue = "false")
    protected boolean allowSameNameSiblings;
    @XmlElement(required = true)
    protected String defaultPrimaryType;
    @XmlElement(name = "requiredPrimaryType")
    protected List<String> requiredPrimaryTypes;

    /**
     * 
     * If true this node may have multiple same-named child nodes. If false this node may have a maximum of one child node with the same name.
     * 
     */
    public boolean isAllowSameNameSiblings() {
        return allowSameNameSiblings;
    }

    public void setAllowSameNameSiblings(boolean value) {
        this.allowSameNameSiblings = value;
    }

    /**
     * 
     * Name of the default primary type of this node.
     * 
     */
    public String getDefaultPrimaryType() {
        return defaultPrimaryType;
    }

    public void setDefaultPrimaryType(String value) {
        this.defaultPrimaryType = value;
    }

    /**
     * 
     * names of the required primary types that this node must have.
     * 
     */
    public List<String> getRequiredPrimaryTypes() {
        // Created on first access and returned live, so callers append names to it; when no such
        // elements were read, the result is an empty list rather than null.
        if (requiredPrimaryTypes == null) {
            requiredPrimaryTypes = new ArrayList<String>();
        }
        return this.requiredPrimaryTypes;
    }

}
