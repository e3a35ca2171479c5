/*
 * The repository's node types at /nodetypes: all of them, one by name, creating and deleting.
 */
package org.telvalor.rem2.web;

import javax.jcr.AccessDeniedException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.telvalor.rem2.schema.NodeType;
import org.telvalor.rem2.schema.NodeTypes;
import org.telvalor.rem2.service.NodeTypeService;

@Controller
@RequestMapping("/nodetypes")
public class NodeTypeController {

    @Autowired
    NodeTypeService nodeTypeService;

    /**
     * The service's node types are copied into a fresh NodeTypes wrapper, so the response marshals
     * as a single root element.
     */
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public NodeTypes getAll() throws AccessDeniedException {
        NodeTypes nodeTypes = new NodeTypes();
        nodeTypes.getNodeTypes().addAll(nodeTypeService.getAllNodeTypes());
        return nodeTypes;
    }

    /**
     * The {name:.+} pattern keeps the whole last segment, dots included. A name such as "my.type"
     * arrives whole and is not cut to "my" as if ".type" were a file extension.
     */
    @RequestMapping(value = "/{name:.+}", method = RequestMethod.GET)
    public ResponseEntity<NodeType> get(@PathVariable("name") String name) throws AccessDeniedException {
        // When the service returns null for the name, the answer is 404.
        return Responses.found(nodeTypeService.getNodeType(name));
    }

    @RequestMapping(method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.OK)
    public void create(@RequestBody NodeType nodeType) throws AccessDeniedException {
        // The answer is 200 whenever the service returns. A node type that cannot be created comes
        // back as an exception.
        nodeTypeService.createNodeType(nodeType);
    }

    @RequestMapping(value = "/{name:.+}", method = RequestMethod.DELETE)
    public ResponseEntity<Void> delete(@PathVariable("name") String name) throws AccessDeniedException {
        // true from the service gives 204, and false gives 404.
        return Responses.done(nodeTypeService.deleteNodeType(name));
    }
}
