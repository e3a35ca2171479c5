/*
 * Expander for redirect nodes: it answers 302 Found with an empty body and no Content-Type, and
 * leaves the Location header to the converter.
 */
package org.telvalor.rem2.expand;

import javax.jcr.Node;
import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;

/**
 * Encapsulates a Redirect object.
 *
 */
public class RedirectNodeExpander extends AbstractNodeExpander {

	public RedirectNodeExpander(Node node, HttpServletRequest request) {
		super(node, request);
	}
	
    @Override
    public HttpStatus getResponseStatus() {
        return HttpStatus.FOUND;
    }

    @Override
    public Long getContentLength() {
        // Zero matches the empty body, since the converter writes only a header.
        return new Long(0);
    }

    // Lacking a specific mime type, returning null will cause the
    // Content-Type header to be omitted
    @Override
    public String getMimeType() {
        return null;
    }

}
