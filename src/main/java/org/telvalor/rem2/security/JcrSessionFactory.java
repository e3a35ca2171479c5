/*
 * Hands each thread one lazily opened JCR session and closes it on request. The first getSession
 * call on a thread logs in as the current Spring Security user, else the configured default user,
 * else a guest, and marks the thread as owning that session. logout closes only a session so
 * marked, and setSystemSession swaps it for a login under the system name from SecurityUtils.
 * Because the session lives in a ThreadLocal, each unit of work on a thread should end with
 * logout, or a reused thread keeps the earlier user's session.
 */
package org.telvalor.rem2.security;

import javax.jcr.Credentials;
import javax.jcr.GuestCredentials;
import javax.jcr.Repository;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JcrSessionFactory {

    @Autowired
    Repository repository;

    /**
     * Used only when no user is authenticated on the thread; while it is null such threads log in
     * as guest.
     */
    String defaultUsername = null;

    private static Logger log = Logger.getLogger(JcrSessionFactory.class);

    /**
     * Marks whether this thread opened the session it holds. It starts false, so logout on a
     * thread that never called getSession closes nothing.
     */
    private ThreadLocal<Boolean> threadLocalFlag = new ThreadLocal<Boolean>() {

        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };
    private ThreadLocal<Session> threadLocalSession = new ThreadLocal<Session>() {

        // Runs on the first get per thread. A failed login is rethrown unchecked, and since no
        // value is stored the next getSession tries the login again.
        @Override
        protected Session initialValue() {
            Credentials credentials = null;
            Session session = null;
            String username = SecurityUtils.getCurrentUsername();
            try {
                // A thread whose Spring user is "ann" logs in as ann even when defaultUsername is
                // set; the default applies only to threads with no user.
                if (username != null) {
                    log.debug("Logging in as " + username);
                    credentials = new SimpleCredentials(username, "".toCharArray());
                } else if (defaultUsername != null) {
                    log.debug("Logging in as " + defaultUsername);
                    credentials = new SimpleCredentials(defaultUsername, "".toCharArray());
                } else {
                    log.debug("Logging in as Guest");
                    credentials = new GuestCredentials();
                }
                session = repository.login(credentials);
                threadLocalSession.set(session);
                //this is used to track whether this is the first getSession() call
                // (for a thread) in an incoming service call
                threadLocalFlag.set(Boolean.TRUE);
                return session;
            } catch (Exception e) {
                log.error(e);
                throw new RuntimeException(e);
            }
        }
    };

    public Session getSession() {
        return threadLocalSession.get();
    }

    public void logout() {
        // Checking the flag first keeps a thread that never opened a session from having get()
        // create one here just to close it.
        if (threadLocalFlag.get().equals(Boolean.TRUE)) {
            log.debug("Session logout");
            threadLocalSession.get().logout();
            threadLocalSession.remove();
        }
        // Removing the flag in every case resets it to false for the next piece of work on this
        // thread.
        threadLocalFlag.remove();
    }

    public void setSystemSession() {
        try {
            // Closes any session this thread opened before the system login replaces it.
            logout();
            threadLocalSession.set(repository.login(new SimpleCredentials(SecurityUtils.getSystemUUID(), "".toCharArray())));
            // Setting the flag lets a later logout close the system session too.
            threadLocalFlag.set(Boolean.TRUE);
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

        /**
     * @return the defaultUsername
     */
    public String getDefaultUsername() {
        return defaultUsername;
    }

    /**
     * @param defaultUsername the defaultUsername to set
     */
    public void setDefaultUsername(String defaultUsername) {
        this.defaultUsername = defaultUsername;
    }
}
