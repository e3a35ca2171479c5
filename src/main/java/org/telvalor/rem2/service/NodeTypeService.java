/*
 * Contract for reading, listing, creating and deleting node type definitions described as schema
 * NodeType objects; deleteNodeType reports its outcome as a boolean.
 */
package org.telvalor.rem2.service;

import java.util.List;

import javax.jcr.AccessDeniedException;

import org.telvalor.rem2.schema.NodeType;

public interface NodeTypeService {

    public NodeType getNodeType(String name) throws AccessDeniedException;
    
    public List<NodeType> getAllNodeTypes() throws AccessDeniedException;
    
    public void createNodeType(NodeType nodeType) throws AccessDeniedException;   
    
    public boolean deleteNodeType(String name) throws AccessDeniedException;   
    
}
