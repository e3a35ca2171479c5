/*
 * Copies a fixed allow-list of content-negotiation headers from an incoming servlet request onto
 * the outgoing request that a Spring RequestCallback client builds. The constructor captures the
 * servlet request and fills the allow-list. doWithRequest reads from that captured request later,
 * so the servlet request must still be readable when the proxied call runs.
 */
package org.telvalor.rem2.proxy;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.client.ClientHttpRequest;
import org.springframework.web.client.RequestCallback;

/**
 * Callback to add headers from the client requester to the proxied request.
 *
 */
public class ProxyRequestCallback implements RequestCallback {
        
    private HttpServletRequest proxiedRequest;
    /**
     * Names are matched by exact, case-sensitive string comparison against the names the servlet
     * request reports.
     */
    private Set<String> proxiedHeaderNames;
    
    public ProxyRequestCallback(HttpServletRequest request) {
        this.proxiedHeaderNames = new HashSet<String>();
        this.proxiedRequest = request;
        this.proxiedHeaderNames.add("Accept");
        this.proxiedHeaderNames.add("Accept-Charset");
        this.proxiedHeaderNames.add("Accept-Encoding");
    }
    
    public void doWithRequest(ClientHttpRequest request) throws IOException {
        // Add headers from client request
        Enumeration<String> names = proxiedRequest.getHeaderNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            if (proxiedHeaderNames.contains(name)) {
                // getHeader returns only the first value of a multi-valued header, so repeated
                // headers of one name reach the proxied request as one value.
                String value = proxiedRequest.getHeader(name);
                request.getHeaders().add(name, value);
            }
        }
    }
}
