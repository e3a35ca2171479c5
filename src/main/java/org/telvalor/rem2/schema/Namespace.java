/*
 * Maps a namespace element that carries a prefix attribute and a URI attribute, both declared
 * required, with plain accessors over fields that JAXB reads directly.
 */
package org.telvalor.rem2.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Namespace")
@XmlRootElement(name = "namespace")
public class Namespace {

    @XmlAttribute(name = "prefix", required = true)
    protected String prefix;
    /**
     * The Java field is named uri, while the XML attribute and the accessors use URI; the schema
     * types it as anyURI.
     */
    @XmlAttribute(name = "URI", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String uri;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String value) {
        this.prefix = value;
    }

    public String getURI() {
        return uri;
    }

    public void setURI(String value) {
        this.uri = value;
    }

}
