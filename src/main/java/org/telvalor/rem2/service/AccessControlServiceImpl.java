/*
 * Reads, replaces and clears the JCR access control list of a node through the calling thread's
 * session, so every operation runs with that thread's repository rights. Reading converts the
 * first policy on the path into the schema Acl with Spring's ConversionService. Replacing takes
 * the existing or first applicable list, empties it, refills it from the Acl's entries and saves.
 * Deleting removes every policy and saves. AccessDeniedException passes through unchanged, while
 * other repository errors are logged and rethrown unchecked.
 */
package org.telvalor.rem2.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jcr.AccessDeniedException;
import javax.jcr.RepositoryException;
import javax.jcr.security.AccessControlEntry;
import javax.jcr.security.AccessControlList;
import javax.jcr.security.AccessControlManager;
import javax.jcr.security.AccessControlPolicy;
import javax.jcr.security.AccessControlPolicyIterator;
import javax.jcr.security.Privilege;

import org.apache.jackrabbit.api.security.JackrabbitAccessControlEntry;
import org.apache.jackrabbit.api.security.JackrabbitAccessControlList;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.ConversionService;
import org.springframework.stereotype.Service;
import org.telvalor.rem2.schema.Acl;
import org.telvalor.rem2.security.JcrSessionFactory;
import org.telvalor.rem2.security.Rem2PrincipalProvider;

@Service
public class AccessControlServiceImpl implements AccessControlService {
    
    /**
     * Each getSession call returns the thread's session, so the several calls within one method
     * all act on the same session and its pending changes.
     */
    @Autowired
    JcrSessionFactory sessionFactory;
    
    @Autowired
    ConversionService converter;
    
    /**
     * Turns principal names from schema entries into repository principals.
     */
    @Autowired
    Rem2PrincipalProvider principalProvider;
    
    private static Logger log = Logger.getLogger(AccessControlService.class);

    /**
     * Only the first policy is converted; a path with no policy yields an empty Acl rather than
     * null.
     */
    public Acl getNodeAcl(String path) throws AccessDeniedException {
        try {
            AccessControlPolicy[] policies = sessionFactory.getSession().getAccessControlManager().getPolicies(path);
            if (policies == null || policies.length == 0) {
                return new Acl();
            } else {
                log.debug("policy count: " + policies.length);
                return converter.convert((AccessControlList) policies[0], Acl.class);
            }
        } catch (AccessDeniedException denied) {
            throw denied;
        } catch (RepositoryException e) {
            log.error(e);
            throw new RuntimeException(e);
        }        
    }
    
    public void deleteNodeAcl(String path) throws AccessDeniedException {
        try {
            AccessControlManager acm = sessionFactory.getSession().getAccessControlManager();
            AccessControlPolicy[] policies = acm.getPolicies(path);
            // Removal only changes the session's pending state; the save below makes it
            // persistent.
            for (AccessControlPolicy policy : policies) {
                acm.removePolicy(path, policy);
            }
            sessionFactory.getSession().save();

        } catch (AccessDeniedException denied) {
            throw denied;
        } catch (RepositoryException e) {
            log.error(e);
            throw new RuntimeException(e);
        }         
    }

    /**
     * Replaces rather than merges: the node's existing entries are dropped before the new ones are
     * added. Example: an Acl holding only an allow entry for editors with jcr:read leaves the node
     * with exactly that one entry.
     */
    @Override
    public void setNodeAcl(String path, Acl acl) throws AccessDeniedException{
        try {

            AccessControlManager acm = sessionFactory.getSession().getAccessControlManager();
            AccessControlPolicy[] policies = acm.getPolicies(path);
            // A node with no bound policy gets an applicable one here, and setPolicy below binds
            // it.
            if (policies == null || policies.length == 0) {
                AccessControlPolicyIterator iterator = sessionFactory.getSession().getAccessControlManager().getApplicablePolicies(path);
                List<AccessControlPolicy> policyList = new ArrayList<AccessControlPolicy>();
                while (iterator.hasNext()) {
                    policyList.add(iterator.nextAccessControlPolicy());
                }
                policies = policyList.toArray(new AccessControlPolicy[]{});
            }
            log.debug("policy count: " + policies.length);
            // Only the first policy is edited. It must be an AccessControlList, and addEntry below
            // also needs it to be a JackrabbitAccessControlList.
            AccessControlList policy = (AccessControlList) policies[0];

            // first remove all existing ACL entries
            // this seems easier than synchronizing REM2 ACL entries with the JCR repo
            for (AccessControlEntry entry : policy.getAccessControlEntries()) {
                policy.removeAccessControlEntry(entry);
            }
            
            
            for (org.telvalor.rem2.schema.AclEntry entry : acl.getAclEntries()) {
                // A deny entry for administrators stops the whole call before setPolicy and save,
                // so nothing is bound or saved.
                if (! entry.isAllow() && entry.getPrincipal().equals("administrators")) { //TODO: add principal pattern check
                    throw new RuntimeException("Invalid ACL entry: you cannot DENY privileges for ADMINISTRATORS");
                } else {
                    ((JackrabbitAccessControlList) policy).addEntry(principalProvider.getPrincipal(entry.getPrincipal()), getPrivileges(entry.getPrivileges()), entry.isAllow());
                }
            }
            // setPolicy binds the edited list in the session and save makes it persistent; without
            // save the change stays pending in this thread's session.
            acm.setPolicy(path, policy);
            sessionFactory.getSession().save();
        } catch (AccessDeniedException denied) {
            throw denied;
        } catch (RepositoryException e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    private void modifyAcl(AccessControlList acl, Map<String, Set<String>> allowEntries, Map<String, Set<String>> denyEntries) throws AccessDeniedException {
        try {
            // first delete ACL entries that are no longer needed
            for (AccessControlEntry entry : acl.getAccessControlEntries()) {
                JackrabbitAccessControlEntry jace = (JackrabbitAccessControlEntry) entry;
                Map<String, Set<String>> modified;
                if (jace.isAllow()) {
                    modified = allowEntries;
                } else {
                    modified = denyEntries;
                }
                String principalName = entry.getPrincipal().getName();
                if (modified.containsKey(principalName)) {
                    if (containsAclEntry(modified, entry)) {
                        modified.remove(principalName);
                    } else {
                        acl.removeAccessControlEntry(entry);
                        ((JackrabbitAccessControlList) acl).addEntry(entry.getPrincipal(), getPrivileges(modified.get(principalName)), jace.isAllow());
                        modified.remove(principalName);
                    }
                } else {
                    acl.removeAccessControlEntry(entry);
                }
            }            
            for (String name : allowEntries.keySet()) {
                ((JackrabbitAccessControlList) acl).addEntry(principalProvider.getPrincipal(name), getPrivileges(allowEntries.get(name)), true);
            }
            for (String name : denyEntries.keySet()) {
                ((JackrabbitAccessControlList) acl).addEntry(principalProvider.getPrincipal(name), getPrivileges(denyEntries.get(name)), false);
            }
            
        } catch (AccessDeniedException denied) {
            throw denied;
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Reduces schema privileges to their names, keeping their order, and resolves them with the
     * overload below.
     */
    private Privilege[] getPrivileges(List<org.telvalor.rem2.schema.AclEntry.Privilege> privileges) throws AccessDeniedException {
        List<String> privs = new ArrayList<String>();
        for (org.telvalor.rem2.schema.AclEntry.Privilege p : privileges) {
            privs.add(p.getName());
        }
        return getPrivileges(privs);
    }

    /**
     * Each name must be a privilege the repository knows, such as jcr:read. An unknown name
     * surfaces as a RepositoryException and is rethrown unchecked. An empty input gives an empty
     * array.
     */
    private Privilege[] getPrivileges(Collection<String> privs) throws AccessDeniedException {
        List<Privilege> privileges = new ArrayList<Privilege>(privs.size());
        try {
            AccessControlManager acm = sessionFactory.getSession().getAccessControlManager();
            for (String p : privs) {
                privileges.add(acm.privilegeFromName(p));
            }
        } catch (AccessDeniedException denied) {
            throw denied;
        } catch (RepositoryException e) {
            log.error(e);
            throw new RuntimeException(e);
        }
        return privileges.toArray(new Privilege[]{});
    }

    private Map<String, Set<String>> normalizeAcl(Acl acl, boolean isAllow) {
        Map<String, Set<String>> map = new HashMap<String, Set<String>>();
        for (org.telvalor.rem2.schema.AclEntry entry : acl.getAclEntries()) {
            if (entry.isAllow() == isAllow) {
                if (map.get(entry.getPrincipal()) == null) {
                    map.put(entry.getPrincipal(), new HashSet<String>());
                }
                for (org.telvalor.rem2.schema.AclEntry.Privilege p : entry.getPrivileges()) {
                    map.get(entry.getPrincipal()).add(p.getName());
                }
            }
        }
        return map;
    }

    private boolean containsAclEntry(Map<String, Set<String>> map, AccessControlEntry entry) {
        if (map.get(entry.getPrincipal().getName()) != null) {
            Set<String> privs = new HashSet<String>();
            for (Privilege p : entry.getPrivileges()) {
                privs.add(p.getName());
            }
            if (map.get(entry.getPrincipal().getName()).containsAll(privs)) return true;
        }
        return false;
    }    
    
}
