/*
 * Ties the CaasModule namespace URI to a parser for reading feeds, but parse always throws
 * UnsupportedOperationException. This module can therefore be generated into feeds but never read
 * back into a CaasModule object.
 */
package org.telvalor.rem2.rome;

import com.sun.syndication.feed.module.Module;
import com.sun.syndication.io.ModuleParser;

import org.jdom.Element;

/**
 * Module parser for the C*2 / CaaS namespace; parsing is not supported.
 *
 */
public class CaasModuleParser implements ModuleParser {

    /**
     * Returns the namespace URI of the module.
     *
     * @return the C*2 / CaaS module URI.
     *
     */
    public String getNamespaceUri() {
        return CaasModule.URI;
    }


    /**
     * Parsing is not supported.
     * <p/>
     *
     * @param element JDOM element to parse.
     * @throws UnsupportedOperationException always.
     *
     */
    public Module parse(Element element) {
        throw new UnsupportedOperationException("Not supported.");
    }
}
