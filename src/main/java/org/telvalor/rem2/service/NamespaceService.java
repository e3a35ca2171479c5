/*
 * Contract for listing, looking up, registering and removing namespace prefix-to-URI mappings in
 * the repository, with the prefix and URI the application registers for itself.
 */
package org.telvalor.rem2.service;

import javax.jcr.AccessDeniedException;

import org.telvalor.rem2.schema.Namespace;
import org.telvalor.rem2.schema.Namespaces;

public interface NamespaceService {

    /**
     * init in the implementation registers this prefix with this URI at startup when the prefix is
     * not yet known.
     */
    public static final String REM_NAMESPACE_PREFIX = "rem";
    public static final String REM_NAMESPACE_URI = "http://telvalor.org/rem2/1.0";

    public abstract Namespaces getNamespaces() throws AccessDeniedException;

    public abstract void registerNamespace(String prefix, String uri) throws AccessDeniedException;

    public abstract boolean unregisterNamespace(String prefix) throws AccessDeniedException;

    public abstract Namespace getNamespaceByPrefix(String prefix) throws AccessDeniedException;

    public abstract Namespace getNamespaceByURI(String uri) throws AccessDeniedException;

}
