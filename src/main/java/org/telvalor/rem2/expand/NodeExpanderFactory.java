/*
 * Chooses the expander for a node, which in turn decides which message converter writes it. Plain
 * file nodes and folder nodes are recognised first by their primary node type. Anything else,
 * including a file node that carries a behavior property, is dispatched on the value of that
 * property.
 */
package org.telvalor.rem2.expand;

import javax.jcr.Node;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.telvalor.rem2.Behavior;

/**
 * A factory class that creates the appropriate NodeExpander object based on the node type.
 *
 */
public class NodeExpanderFactory {
    
    /**
     * Property whose string value names the node's Behavior; its presence also takes a file node
     * off the plain-file path.
     */
    private static String BEHAVIOR_PROPERTY="rem:behavior";

    private static Logger log = Logger.getLogger(NodeExpanderFactory.class);

    /**
     * Returns the appropriate NodeExpander compatible with the specified node.
     * @param node the node to expand
     * @param request the current request
     * @return the expander for the node
     */
    public static NodeExpander getNodeExpander(Node node, HttpServletRequest request) {
        
    	// Order matters here: a file node with rem:behavior fails this test and reaches the
    	// switch, so a file can be made to redirect or proxy.
    	if (isFileNodeType(node))  {
    		log.debug("Factory returns: FileNodeExpander");
            return new FileNodeExpander(node);
            
        }
    	
        // Folders are matched whether or not they carry a behavior property.
        if (isFolderNodeType(node)) {
        	log.debug("Factory returns: FolderNodeExpander");
            return new FolderNodeExpander(node);
        }
        
        Behavior behavior = getBehavior(node);
        
        switch (behavior) {
        	case NONE:
        		log.debug("Factory returns: DefaultNodeExpander");
                return new DefaultNodeExpander(node);
        	case REDIRECT:
        		log.debug("Factory returns: RedirectNodeExpander");
                // Only the redirect and proxy expanders receive the request, because their
                // converters need data from it.
                return new RedirectNodeExpander(node, request);
            case PROXY:
            	log.debug("Factory returns: ProxyNodeExpander");
                return new ProxyNodeExpander(node, request);
        
        }
        // Reached for any behavior constant that has no case above.
        return new DefaultNodeExpander(node);
    }

    /**
     * Returns the behavior from a node's 'rem:behavior' property.
     *
     * @param node the node to examine
     * @return the node's behavior, or NONE if the property is missing
     */
    private static Behavior getBehavior(Node node) {
        try {
            // The property's string is converted by Behavior.forName; any repository error other
            // than a missing property is rethrown unchecked.
            return Behavior.forName(node.getProperty(BEHAVIOR_PROPERTY).getString());
        } catch (PathNotFoundException e) {
        	return Behavior.NONE;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } 
    }    
    
    
	/**
     * Tests the node for file type without a behavior property.
     * @param node the node to examine
     * @return true if the node is a plain file node
     */
    private static boolean isFileNodeType(Node node) {
        try {
            // isNodeType also accepts subtypes of nt:file, so derived file types count as files
            // too.
            return node.getPrimaryNodeType().isNodeType("{http://www.jcp.org/jcr/nt/1.0}file") && !node.hasProperty(BEHAVIOR_PROPERTY);
        } catch (RepositoryException e) {
        	log.error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Tests the node for folder type.
     * @param node the node to examine
     * @return true if the node is a folder node
     */
    private static boolean isFolderNodeType(Node node) {
        try {
            return node.getPrimaryNodeType().isNodeType("{http://www.jcp.org/jcr/nt/1.0}folder");
        } catch (RepositoryException e) {
        	log.error(e);
            throw new RuntimeException(e);
        }
    }
}
