/*
 * Maps a property element: name and encoding attributes, and either a single value element or a
 * values element that holds several.
 */
package org.telvalor.rem2.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Unlike Node, this type has no XmlRootElement. It can only appear nested inside a node element,
 * never as a document of its own.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Property", propOrder = {
    "value",
    "values"
})
public class Property {

    // With field access and no annotation, value and values map to child elements named after the
    // fields.
    protected String value;
    protected Values values;
    @XmlAttribute(name = "name")
    protected String name;
    // The encoding name is kept as plain text. Encoding.forName matches it exactly, so "base64"
    // gives BASE64, while "BASE64" or a missing attribute gives null.
    @XmlAttribute(name = "encoding")
    protected String encoding;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // This is null unless a values element was read or setValues was called.
    public Values getValues() {
        return values;
    }

    public void setValues(Values value) {
        this.values = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String value) {
        this.encoding = value;
    }

}
