/*
 * Static helpers around Spring Security's thread-bound context, plus a system login name generated
 * once per class load.
 */
package org.telvalor.rem2.security;

import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;

public class SecurityUtils {

    private static final Logger log = Logger.getLogger(SecurityUtils.class);
    public static String ADMIN_AUTHORITY = "ROLE_ADMIN";

    /**
     * Random each time the class loads, so the system login name changes between runs and cannot
     * be fixed in configuration.
     */
    private static String systemUUID = UUID.randomUUID().toString();

    public static String getSystemUUID() {
        return systemUUID;
    }

    /**
     * Returns null instead of throwing when there is no authentication or its principal is not a
     * User; the exception is only logged at debug level.
     */
    public static User getCurrentUser() {
        User user = null;
        try {
            user = (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        } catch (Exception e) {
            log.debug(e);
        }
        return user;
    }

    public static String getCurrentUsername() {
        User user = getCurrentUser();
        return user == null ? null : user.getUsername();
    }

    /**
     * A null user counts as not admin.
     */
    public static boolean isAdmin(User user) {
        if (user != null) {
            for (GrantedAuthority auth : user.getAuthorities()) {
                if (auth.getAuthority().equals(SecurityUtils.ADMIN_AUTHORITY)) {
                    return true;
                }
            }
        }
        return false;
    }
}
