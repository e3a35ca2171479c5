/*
 * Declares operations on repository content. Nodes can be created or updated from a schema Node,
 * an uploaded multipart file or a raw stream, and file nodes from a content type and stream. Other
 * operations add mixins, delete items and folders, and read a node as a schema Node or a JCR Node.
 * Every method may throw AccessDeniedException, so callers must handle permission denials.
 */
package org.telvalor.rem2.service;

import java.io.InputStream;

import javax.jcr.AccessDeniedException;

import org.springframework.web.multipart.MultipartFile;
import org.telvalor.rem2.schema.Node;

public interface CmsService {

    void createOrUpdateNode(Node node, String path) throws AccessDeniedException;

    void createOrUpdateNode(MultipartFile file, String path, boolean explode, String nodeType) throws AccessDeniedException;

    boolean deleteItem(String path) throws AccessDeniedException;

    boolean deleteFolder(String path) throws AccessDeniedException;

    Node getCmsNode(String path) throws AccessDeniedException;

    javax.jcr.Node getJcrNode(String path) throws AccessDeniedException;

    public void addMixin(String absPath, String mixinName) throws AccessDeniedException;

    public void createOrUpdateFileNode(String absPath, String contentType, InputStream inputStream) throws AccessDeniedException;

    public void createOrUpdateFileNode(String absPath, String contentType, InputStream inputStream, String extendTypeName) throws AccessDeniedException;

    void createOrUpdateNode(InputStream inputStream, String nodePath) throws AccessDeniedException ;

}
