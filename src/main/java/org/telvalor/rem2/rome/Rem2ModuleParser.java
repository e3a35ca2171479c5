/*
 * Ties the Rem2Module namespace URI to a parser for reading feeds, but parse always throws
 * UnsupportedOperationException. This extension can therefore be generated into feeds but never
 * read back into a Rem2Module object.
 */
package org.telvalor.rem2.rome;

import com.sun.syndication.feed.module.Module;
import com.sun.syndication.io.ModuleParser;

import org.jdom.Element;

/**
 * Module parser for the C*2 namespace; parsing is not supported.
 *
 */
public class Rem2ModuleParser implements ModuleParser {

    /**
     * Returns the namespace URI of the module.
     * 
     * @return the C*2 module URI.
     *
     */
    public String getNamespaceUri() {
        return Rem2Module.URI;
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
