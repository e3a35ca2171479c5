/*
 * Writes CaasModule values into a ROME feed as JDOM elements under the "caas" prefix. ROME uses
 * getNamespaceUri to pair this generator with modules of that URI and takes the declarations from
 * getNamespaces. It then calls generate for each element that carries the module. generate first
 * declares the namespace on the topmost element, then appends one child for each non-null property
 * in the fixed order uid, type, mime-type.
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
 * CaasModuleGenerator generates a (JDOM) C*2 module.
 * 
 */
public class CaasModuleGenerator implements ModuleGenerator {
    
    /**
     * A single prefix-and-URI pair used both for the root declaration and for every generated
     * child.
     */
    private static final Namespace CAAS_NS = Namespace.getNamespace("caas", CaasModule.URI);
    private static final Set<Namespace> NAMESPACES;
    static
    {
        Set<Namespace> nss = new HashSet<Namespace>();
        nss.add(CAAS_NS);
        // Built once at class load and wrapped read-only, so every caller shares the same set.
        NAMESPACES = Collections.unmodifiableSet(nss);
    }


    /**
     * Returns the namespace URI of C*2 / CaaS Module.
     *
     *
     */
    public String getNamespaceUri() {
        return CaasModule.URI;
    }


    /**
     * Returns the set of JDOM namespaces used by the C*2 / CaaS module.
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
        // Climbs until the parent is null or is not an Element, such as the Document. For an item
        // under a channel under rss, root ends at rss.
        while (root.getParent() != null && (root.getParent() instanceof Element)) {
            root = (Element) root.getParent();
        }
        // Declaring the namespace on the root lets the output place the prefix once at the top
        // rather than on each child.
        root.addNamespaceDeclaration(CAAS_NS);
        // A module that is not a CaasModule throws ClassCastException here, after the root
        // declaration has already been added.
        CaasModule m = (CaasModule) module;
        addElementContent(element, CaasModule.UID_ELEMENT, m.getUid());
        addElementContent(element, CaasModule.TYPE_ELEMENT, m.getType());
        addElementContent(element, CaasModule.MIME_TYPE_ELEMENT, m.getMimeType());        
    }
    
    private void addElementContent(Element e, String name, String value) {
        // A null value produces no element at all, while an empty string still produces an empty
        // element.
        if (value != null) {
            e.addContent(generateSimpleElement(name, value));
        }
    }

    /**
     * Protected, so a subclass can change how each leaf element is built. The value is added as
     * plain text content, which JDOM escapes when it writes the document.
     */
    protected Element generateSimpleElement(String name, String value) {
        Element element = new Element(name, CAAS_NS);
        element.addContent(value);
        return element;
    }

}
