/*
 * Writes Rem2Module values into a ROME feed as JDOM elements under the "rem" prefix. ROME matches
 * this generator to modules by getNamespaceUri and takes the declarations from getNamespaces.
 * generate then declares the namespace on the outermost element and appends a child for each
 * non-null property in a fixed order. Scalars become single text elements and popularity becomes
 * plain decimal text. The point of contact becomes a nested element with its own children.
 */
package org.telvalor.rem2.rome;

import com.sun.syndication.feed.module.Module;
import com.sun.syndication.io.ModuleGenerator;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Rem2ModuleGenerator generates a (JDOM) C*2 module.
 * 
 */
public class Rem2ModuleGenerator implements ModuleGenerator {
    
    /**
     * One prefix-and-URI pair used for the root declaration, for every leaf and for the nested poc
     * element.
     */
    private static final Namespace SIMPLEC2_NS = Namespace.getNamespace("rem", Rem2Module.URI);
    private static final Set<Namespace> NAMESPACES;
    static
    {
        Set<Namespace> nss = new HashSet<Namespace>();
        nss.add(SIMPLEC2_NS);
        // A read-only set built once at class load and shared by every caller.
        NAMESPACES = Collections.unmodifiableSet(nss);
    }


    /**
     * Returns the namespace URI of C*2 Module.
     *
     *
     */
    public String getNamespaceUri() {
        return Rem2Module.URI;
    }


    /**
     * Returns the set of JDOM namespaces used by the C*2 module.
     *
     *
     * NOTE: The returned set is unmodifiable, attempts to modify it will cause an UnSupportedOperationException
     * to be thrown.
     *
     */
    public Set<Namespace> getNamespaces() {
        return NAMESPACES;
    }


    /**
     * Generates a Information JDOM element out of C*2 Module data.
     * <p/>
     *
     * @param module module to generate the JDOM element from.
     * @param element SyndFeed information element to add the submission JDOM element to.
     *
     */
    public void generate(Module module, Element element) {
        // a little hacky, we just want to add namespace to top-level feed element
        // TODO refactor or remove to ensure we do this at the appropriate level
        Element root = element;
        // Stops at a null parent or a parent that is not an Element, such as the Document, so root
        // ends as the outermost element.
        while (root.getParent() != null && (root.getParent() instanceof Element)) {
            root = (Element) root.getParent();
        }
        // Declaring the namespace here lets the output place the prefix once at the top instead of
        // on every child.
        root.addNamespaceDeclaration(SIMPLEC2_NS);
        // A module of another type raises ClassCastException here before any child is added,
        // though the root declaration has already been made.
        Rem2Module m = (Rem2Module) module;
        addElementContent(element, Rem2Module.IMAGE_ELEMENT, m.getImage());
        addElementContent(element, Rem2Module.NOTE_ELEMENT, m.getNote());
        addElementContent(element, Rem2Module.REPOSITORY_BEHAVIOR_ELEMENT, m.getRepositoryBehavior());
        addElementContent(element, Rem2Module.REPOSITORY_URL_ELEMENT, m.getRepositoryUrl());
        addElementContent(element, Rem2Module.TYPE_ELEMENT, m.getType());
        addElementContent(element, Rem2Module.MIME_TYPE_ELEMENT, m.getMimeType());        
        // toPlainString avoids exponent notation: a popularity of 1.5E+3 is written as "1500", not
        // "1.5E+3".
        if (m.getPopularity() != null) {
            addElementContent(element, Rem2Module.POPULARITY_ELEMENT, m.getPopularity().toPlainString());
        }
        // With no contact, no poc element is written. With one, the wrapper is always added and is
        // never empty, because the null child below is always present.
        if (m.getPoc() != null) {
            Element e = new Element(Rem2Module.POC_ELEMENT, SIMPLEC2_NS);
            // The child names are literals rather than Rem2Module constants, and they use the same
            // namespace as the wrapper.
            addElementContent(e, "firstName", m.getPoc().getFirstName()); 
            addElementContent(e, "lastName", m.getPoc().getLastName()); 
            addElementContent(e, "title", m.getPoc().getTitle()); 
            addElementContent(e, "email", m.getPoc().getEmail()); 
            addElementContent(e, "fullEmail", m.getPoc().getFullEmail()); 
            addElementContent(e, "phoneNumber", m.getPoc().getPhoneNumber()); 
            // String.valueOf of a boolean is never null, so every poc element carries "true" or
            // "false" here.
            addElementContent(e, "null", String.valueOf(m.getPoc().isNull())); 
            element.addContent(e);
        }
    }
    
    private void addElementContent(Element e, String name, String value) {
        // A null value produces no element, while an empty string still produces an empty one.
        if (value != null) {
            e.addContent(generateSimpleElement(name, value));
        }
    }

    protected Element generateSimpleElement(String name, String value) {
        Element element = new Element(name, SIMPLEC2_NS);
        element.addContent(value);
        return element;
    }

}
