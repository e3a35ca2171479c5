/*
 * Copies a proxied upstream response back to the original client: its status, most of its headers
 * and its body stream, plus an added Via header. extractData writes to the output message given at
 * construction, so one extractor serves one client response. The returned string is a fixed
 * marker, not data. The status is set only when the output message is a ServletServerHttpResponse;
 * other kinds still get the headers and body but keep their own status.
 */
package org.telvalor.rem2.proxy;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.server.ServletServerHttpResponse;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.client.ResponseExtractor;

/**
 * Response extractor used to transfer information and data from the proxied response
 * to the original client response.
 * 
 */
public class ProxyResponseExtractor implements ResponseExtractor<String> {
    
    private HttpOutputMessage outputMessage;
    private static Logger log = Logger.getLogger(ProxyResponseExtractor.class);
    /**
     * Hop-by-hop and length headers that are not passed on. The comparison ignores case, as
     * header names do.
     */
    private Set<String> excludedHeaders;
    
    public ProxyResponseExtractor(HttpOutputMessage outputMessage) {
        this.excludedHeaders = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        this.outputMessage = outputMessage;
        this.excludedHeaders.add("Content-length");
        this.excludedHeaders.add("Connection");
        this.excludedHeaders.add("Transfer-Encoding");
        this.excludedHeaders.add("Proxy-Connection");        
    }
    
    public HttpOutputMessage getOutputMessage() {
        return outputMessage;
    }

    /**
     * Copy headers and set the HTTP status to the proxied request.
     */
    public String extractData(ClientHttpResponse response) throws IOException {
        // set status and headers to match proxied request
        try {
            ((ServletServerHttpResponse) outputMessage).setStatusCode(response.getStatusCode());
        } catch (ClassCastException e) {
            // A non-servlet output message is only logged, and processing continues, so the
            // headers and body are still copied.
            log.error(e);
        }

        // Copy headers
        // TODO copy mime type (Content-Type) header
        // exclude Content-Length? 
        for (String key : response.getHeaders().keySet()) {
            if (!excludedHeaders.contains(key)) {
                log.debug("Setting header: " + key);
                // The upstream values for a name replace any values already set on the client
                // response under that name.
                if (outputMessage.getHeaders().containsKey(key)) {
                    outputMessage.getHeaders().remove(key);
                }
                outputMessage.getHeaders().put(key, response.getHeaders().get(key));
            }
        }
        // add a Via to see where this is coming from
        outputMessage.getHeaders().add("Via", "REM2 Proxy");
        // Spring's FileCopyUtils.copy streams the whole body and then closes both streams. The
        // headers above must be in place before this, because writing the body commits the
        // response.
        FileCopyUtils.copy(response.getBody(), outputMessage.getBody());
        // The real payload has already gone to the client; callers get only this constant.
        return "success";
    }

}
