/*
 * Defines the contract the message converters read: getResponseStatus, getContentType and
 * getContentLength feed the status line and headers, and the content accessors feed the body.
 */
package org.telvalor.rem2.expand;

import javax.jcr.Binary;
import javax.jcr.Node;
import javax.jcr.Value;
import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

/**
 * Encapsulates a CMS content node, providing several properties that can be
 * referenced for setting the response header attributes.
 *
 */
public interface NodeExpander {

    public Node getNode();
    
    public Binary getContentAsBinary();

	
	public String getMimeType();
    
    public MediaType getContentType();
    
    /**
     * A null length means the converter sets no Content-Length header.
     */
    public Long getContentLength();
    
    public HttpStatus getResponseStatus();
        
    public HttpServletRequest getRequest();

	public String getContentAsString();

	public Value getContentValue();
    
}
