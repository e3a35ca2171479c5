/*
 * Jackrabbit principal provider that turns names into principals and takes group membership from
 * the Spring Security user on the calling thread. The system name from SecurityUtils resolves to
 * SystemPrincipal and every other name to a plain principal. The current user's authorities become
 * group principals, with the admin authority mapped to the administrators principal. The most
 * recently constructed instance is kept in a static field and returned by getInstance.
 */
package org.telvalor.rem2.security;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import javax.jcr.Session;

import org.apache.jackrabbit.api.security.principal.PrincipalIterator;
import org.apache.jackrabbit.core.security.SystemPrincipal;
import org.apache.jackrabbit.core.security.principal.AbstractPrincipalProvider;
import org.apache.jackrabbit.core.security.principal.AdminPrincipal;
import org.apache.jackrabbit.core.security.principal.EveryonePrincipal;
import org.apache.jackrabbit.core.security.principal.PrincipalImpl;
import org.apache.jackrabbit.core.security.principal.PrincipalIteratorAdapter;
import org.apache.log4j.Logger;
import org.springframework.security.core.GrantedAuthority;

public class Rem2PrincipalProvider extends AbstractPrincipalProvider {

    private final static Logger log = Logger.getLogger(Rem2PrincipalProvider.class);
    private static Rem2PrincipalProvider instance = null;

    /**
     * Each construction overwrites the static instance, so after a repeated construction
     * getInstance returns the newest object and only an error is logged.
     */
    public Rem2PrincipalProvider() {
        if (instance != null) {
            log.error("Constructor called multiple times!!!");
        }
        instance = this;
    }

    /**
     * Returns null until the constructor has run once.
     */
    public static Rem2PrincipalProvider getInstance() {
        return instance;
    }
    
    @Override
    protected Principal providePrincipal(String principalName) {
        log.debug("providePrincipal: " + principalName);
        // Only a login under the random name from SecurityUtils.getSystemUUID() gets
        // SystemPrincipal; any other name yields a PrincipalImpl with that name.
        if (principalName.equals(SecurityUtils.getSystemUUID())) {
            log.debug("Creating System principal...");
            return new SystemPrincipal();
        } else {
            return new PrincipalImpl(principalName);
        }
    }

    @Override
    public PrincipalIterator findPrincipals(String simpleFilter) {
        log.debug("findPrincipals: " + simpleFilter);
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public PrincipalIterator findPrincipals(String simpleFilter, int searchType) {
        log.debug("findPrincipals: " + simpleFilter + " (" + searchType + ")");
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public PrincipalIterator getPrincipals(int searchType) {
        log.debug("getPrincipals: " + searchType);
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public PrincipalIterator getGroupMembership(Principal principal) {
        // Groups come only from the Spring user bound to the calling thread, so they are filled in
        // only when the principal's name matches that user. Example: the current user ann holding
        // ROLE_USER and ROLE_ADMIN yields ROLE_USER, administrators and Everyone, while any other
        // principal gets just Everyone.
        log.debug("getGroupMembership: " + principal.getName());
        List<Principal> groups = new ArrayList<Principal>();
        if (principal.getName().equals(SecurityUtils.getCurrentUsername())) {
            for (GrantedAuthority auth : SecurityUtils.getCurrentUser().getAuthorities()) {
                if (auth.getAuthority().equals(SecurityUtils.ADMIN_AUTHORITY)) {
                    log.debug("Member of Admins...");
                    groups.add(new AdminPrincipal("administrators"));
                    continue;
                } else {                
                    log.debug("Member of " + auth.getAuthority());
                    groups.add(new PrincipalImpl(auth.getAuthority()));
                }
            }
        }
        // Everyone is added for every principal, whether or not it is the current user.
        groups.add(EveryonePrincipal.getInstance());
        return new PrincipalIteratorAdapter(groups);
    }

    @Override
    public boolean canReadPrincipal(Session session, Principal principal) {
        // Every session may read every principal.
        log.debug("canReadPrincipal: " + principal.getName());
        return true;
    }
}
