/*
 * Maps the namespaces root element to a list of namespace children.
 */
package org.telvalor.rem2.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access lets JAXB fill the list field itself. There is no setter, so a caller builds a
 * document by adding to the list that getNamespaces returns.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Namespaces", propOrder = {
    "namespaces"
})
@XmlRootElement(name = "namespaces")
public class Namespaces {

    @XmlElement(name = "namespace")
    protected List<Namespace> namespaces;

    // The list is created on the first call and the live list is returned, not a copy. Whatever a
    // caller adds is what gets marshalled, and an element without namespace children reads back as
    // an empty list.
    public List<Namespace> getNamespaces() {
        if (namespaces == null) {
            namespaces = new ArrayList<Namespace>();
        }
        return this.namespaces;
    }

}
