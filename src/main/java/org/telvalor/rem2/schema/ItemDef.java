/*
 * Holds the attributes shared by child-node and property definitions: name, mandatory,
 * autoCreated, protected and onParentVersion. XmlSeeAlso makes JAXB bind both subclasses whenever
 * this type is bound. The flags are nullable, so an absent attribute stays null, and each getter
 * substitutes a default: false for the flags and COPY for onParentVersion.
 */
package org.telvalor.rem2.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Common superclass of property definition and node definition.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ItemDef")
@XmlSeeAlso({ NodeDefinition.class, PropertyDefinition.class })
public class ItemDef {

    @XmlAttribute(name = "name")
    @XmlSchemaType(name = "anySimpleType")
    protected String name;
    @XmlAttribute(name = "mandatory")
    protected Boolean mandatory;
    @XmlAttribute(name = "autoCreated")
    protected Boolean autoCreated;
    // The leading underscore is needed because protected is a Java keyword; the XML attribute is
    // still named protected.
    @XmlAttribute(name = "protected")
    protected Boolean _protected;
    @XmlAttribute(name = "onParentVersion")
    protected String onParentVersion;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    // An absent mandatory attribute counts as false, and the same null-to-false rule holds for
    // autoCreated and protected.
    public boolean isMandatory() {
        if (mandatory == null) {
            return false;
        } else {
            return mandatory;
        }
    }

    public void setMandatory(Boolean value) {
        this.mandatory = value;
    }

    public boolean isAutoCreated() {
        if (autoCreated == null) {
            return false;
        } else {
            return autoCreated;
        }
    }

    public void setAutoCreated(Boolean value) {
        this.autoCreated = value;
    }

    public boolean isProtected() {
        if (_protected == null) {
            return false;
        } else {
            return _protected;
        }
    }

    public void setProtected(Boolean value) {
        this._protected = value;
    }

    // An absent onParentVersion reads as COPY, and setting null restores that default.
    public String getOnParentVersion() {
        if (onParentVersion == null) {
            return "COPY";
        } else {
            return onParentVersion;
        }
    }

    public void setOnParentVersion(String value) {
        this.onParentVersion = value;
    }

}
