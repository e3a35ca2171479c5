/*
 * Ends the thread's JCR session after every request, so the next request on the thread logs in as
 * its own user.
 */
package org.telvalor.rem2.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.telvalor.rem2.security.JcrSessionFactory;

public class JcrSessionInterceptor extends HandlerInterceptorAdapter {

    @Autowired
    JcrSessionFactory sessionFactory;

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        sessionFactory.logout();
    }
}
