/*
 * Wraps one content-repository node, and optionally the current request, and derives from it the
 * body and response metadata that a message converter writes. Every body accessor reads the data
 * property of the node's jcr content child, and the mime type comes from that same child. Failures
 * are logged and rethrown unchecked. The defaults are status 200 and no content length, and
 * subclasses override these for each kind of node.
 */
package org.telvalor.rem2.expand;

import javax.jcr.Binary;
import javax.jcr.Node;
import javax.jcr.Value;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

/**
 * Abstract base class to help with implementing NodeExpander implementations
 * 
 */
public abstract class AbstractNodeExpander implements NodeExpander {

    /**
     * The node being served, set once by either constructor and read through getNode so subclasses
     * share it.
     */
    private Node node;
    /**
     * Stays null when the single-argument constructor is used, so getRequest returns null for
     * file, folder and default expanders.
     */
    private HttpServletRequest request = null;
    
    private static Logger log = Logger.getLogger(AbstractNodeExpander.class);

    public AbstractNodeExpander(Node node, HttpServletRequest request) {
        this.node = node;
        this.request = request;
    }

    public AbstractNodeExpander(Node node) {
        this.node = node;
    }

    @Override
    public Node getNode() {
        return node;
    }
    
    @Override
    public HttpServletRequest getRequest() {
    	return this.request;
    }

    @Override
    public Value getContentValue() {
        try {
            // Both item names use the expanded {namespace-uri}local form, so no namespace prefix
            // mapping is needed.
            return getNode().getNode("{http://www.jcp.org/jcr/1.0}content").getProperty("{http://www.jcp.org/jcr/1.0}data").getValue();
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public Binary getContentAsBinary() {
        try {
            return getContentValue().getBinary();
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getMimeType() {
    	// Declared outside the try so the catch block can log which node failed.
    	String path = null;
        try {
        	path = getNode().getPath();
            return getNode().getNode("{http://www.jcp.org/jcr/1.0}content").getProperty("{http://www.jcp.org/jcr/1.0}mimeType").getString();
        } catch (Exception e) {
            log.error("Path: " + path);
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public HttpStatus getResponseStatus() {
        return HttpStatus.OK;  // default status
    }

    @Override
    public String getContentAsString() {
        try {
            return getContentValue().getString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public MediaType getContentType() {
    	// A null mime type yields null, and the converter then omits Content-Type; otherwise a
    	// value such as text/html splits into type text and subtype html.
    	String mimeType = getMimeType();
    	if (mimeType == null) {
    		return null;
    	}
        String[] parts = mimeType.split("/");  //TODO: improve this (use MediaType.parseMediaType)
        return new MediaType(parts[0], parts[1]);
    }

    @Override
    public Long getContentLength() {
        return null;  // this disables the Content-Length header
    }
    
}
