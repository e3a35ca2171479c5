/*
 * Declares reading, replacing and deleting the access control list of a repository path; each
 * operation may fail with AccessDeniedException.
 */
package org.telvalor.rem2.service;

import javax.jcr.AccessDeniedException;

import org.telvalor.rem2.schema.Acl;

public interface AccessControlService {


    Acl getNodeAcl(String path) throws AccessDeniedException;
    
    void setNodeAcl(String path, Acl acl) throws AccessDeniedException;
    
    void deleteNodeAcl(String path) throws AccessDeniedException;
    
}
