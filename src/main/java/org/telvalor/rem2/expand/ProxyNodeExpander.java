/*
 * Expander for nodes that proxy another URL; it takes a snapshot of the request parameters for use
 * as URL template values.
 */
package org.telvalor.rem2.expand;

import java.util.HashMap;
import java.util.Map;

import javax.jcr.Node;
import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;

public class ProxyNodeExpander extends AbstractNodeExpander {
	
	private Map<String, String> params = new HashMap<String, String>();
	
	public ProxyNodeExpander(Node node, HttpServletRequest request) {
		super(node, request);
		// create a params map for this request
		for (String key : request.getParameterMap().keySet()) {
			params.put(key, request.getParameter(key));
		}
	}

	public Map<String, String> getParams() {
		return params;
	}
	
    @Override
    public HttpStatus getResponseStatus() {
        // Null tells the base converter to leave the response status unset.
        return null;
    }
    
    /**
     * With a null mime type, getContentType also returns null, so the converter sets no
     * Content-Type.
     */
    @Override
    public String getMimeType() {
    	// there's probably a correct way to deal with this, but 
    	// for now, override so that it doesn't use the stored MIME type
    	return null;
    }

}
