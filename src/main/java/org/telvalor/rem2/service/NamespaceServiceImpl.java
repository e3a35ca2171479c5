/*
 * Maps repository namespace registrations to schema Namespace objects, reaching the workspace
 * NamespaceRegistry through the current session for each call. Lookups report an unknown prefix or
 * URI as null by catching NamespaceException, and unregisterNamespace uses that null to return
 * false instead of failing. init runs under a system session, adds the rem namespace if absent,
 * and logs out afterwards. AccessDeniedException is rethrown where caught, and other errors are
 * wrapped in RuntimeException.
 */
package org.telvalor.rem2.service;

import javax.jcr.AccessDeniedException;
import javax.jcr.NamespaceException;
import javax.jcr.NamespaceRegistry;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.telvalor.rem2.schema.Namespace;
import org.telvalor.rem2.schema.Namespaces;
import org.telvalor.rem2.security.JcrSessionFactory;

@Service("namespaceService")
public class NamespaceServiceImpl implements NamespaceService {

    private static Logger log = Logger.getLogger(NamespaceServiceImpl.class);
    
    @Autowired
    JcrSessionFactory sessionFactory; 

    /**
     * Builds one Namespace per prefix the registry reports, each paired with that prefix's URI.
     */
    public Namespaces getNamespaces() throws AccessDeniedException {
        Namespaces namespaces = new Namespaces();
        try {
            NamespaceRegistry nr = sessionFactory.getSession().getWorkspace().getNamespaceRegistry();
            for (String prefix : nr.getPrefixes()) {
                Namespace ns = new Namespace();
                ns.setPrefix(prefix);
                ns.setURI(nr.getURI(prefix));
                namespaces.getNamespaces().add(ns);
            }
            return namespaces;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }   
    
    public Namespace getNamespaceByPrefix(String prefix) throws AccessDeniedException {
        try {
            NamespaceRegistry nr = sessionFactory.getSession().getWorkspace().getNamespaceRegistry();
            Namespace ns = new Namespace();
            ns.setPrefix(prefix);
            ns.setURI(nr.getURI(prefix));
            return ns;
        } catch (NamespaceException e) {
            return null;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }   
    
    public Namespace getNamespaceByURI(String uri) throws AccessDeniedException {
        try {
            NamespaceRegistry nr = sessionFactory.getSession().getWorkspace().getNamespaceRegistry();
            Namespace ns = new Namespace();
            ns.setPrefix(nr.getPrefix(uri));
            ns.setURI(uri);
            return ns;
        } catch (NamespaceException e) {
            return null;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }   
    
    /**
     * Registers the mapping directly on the workspace registry; no session save follows.
     */
    public void registerNamespace(String prefix, String uri) throws AccessDeniedException {
        try {
            NamespaceRegistry nr = sessionFactory.getSession().getWorkspace().getNamespaceRegistry();
            nr.registerNamespace(prefix, uri);
        } catch (AccessDeniedException denied) {
            throw denied;
        } catch (Exception e) {
            log.error(e);
            e.printStackTrace();
            throw new RuntimeException(e);
        }        
    }
    
    public boolean unregisterNamespace(String prefix) throws AccessDeniedException {
        try {
            NamespaceRegistry nr = sessionFactory.getSession().getWorkspace().getNamespaceRegistry();
            // Checks existence first so an unknown prefix returns false instead of a wrapped
            // registry error.
            if (getNamespaceByPrefix(prefix) == null) {
                return false;
            } else {
                nr.unregisterNamespace(prefix);
                return true;
            }
        } catch (AccessDeniedException denied) {
            throw denied;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }        
    }

    /**
     * Runs with the system session so registration does not depend on a user's rights; errors are
     * only logged, and logout in finally always ends that session.
     */
    public void init() {
        try {
            sessionFactory.setSystemSession();
            if (getNamespaceByPrefix(REM_NAMESPACE_PREFIX) == null) {
                log.info("Regisitering REM namespace");
                registerNamespace(REM_NAMESPACE_PREFIX, REM_NAMESPACE_URI);
            }            
        } catch (Exception e) {
            log.error(e);
        } finally {
            sessionFactory.logout();
        }
    }

}
