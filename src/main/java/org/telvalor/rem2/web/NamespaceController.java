/*
 * The repository's namespaces at /namespaces: all of them, one by prefix or by URI, registering
 * and unregistering.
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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.telvalor.rem2.schema.Namespace;
import org.telvalor.rem2.schema.Namespaces;
import org.telvalor.rem2.service.NamespaceService;

@Controller
@RequestMapping("/namespaces")
public class NamespaceController {

    @Autowired
    NamespaceService namespaceService;

    /**
     * The condition params = "!uri" excludes requests that carry a uri parameter. GET /namespaces
     * and GET /namespaces?uri=... therefore reach different handlers without ambiguity.
     */
    @RequestMapping(method = RequestMethod.GET, params = "!uri")
    @ResponseBody
    public Namespaces getAll() throws AccessDeniedException {
        return namespaceService.getNamespaces();
    }

    /**
     * This handler is selected only when uri is present. When the service returns null for that
     * URI, Responses.found answers 404 with no body.
     */
    @RequestMapping(method = RequestMethod.GET, params = "uri")
    public ResponseEntity<Namespace> getByUri(@RequestParam("uri") String uri) throws AccessDeniedException {
        return Responses.found(namespaceService.getNamespaceByURI(uri));
    }

    /**
     * The prefix is taken from the single path segment after /namespaces. When the service returns
     * null for it, the answer is 404.
     */
    @RequestMapping(value = "/{prefix}", method = RequestMethod.GET)
    public ResponseEntity<Namespace> getByPrefix(@PathVariable("prefix") String prefix) throws AccessDeniedException {
        return Responses.found(namespaceService.getNamespaceByPrefix(prefix));
    }

    @RequestMapping(method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.OK)
    public void register(@RequestBody Namespace namespace) throws AccessDeniedException {
        // Only the prefix and URI of the posted body are passed on. The answer is 200 whenever the
        // call returns, so a failed registration shows up as an exception, not as a status.
        namespaceService.registerNamespace(namespace.getPrefix(), namespace.getURI());
    }

    @RequestMapping(value = "/{prefix}", method = RequestMethod.DELETE)
    public ResponseEntity<Void> unregister(@PathVariable("prefix") String prefix) throws AccessDeniedException {
        // The service's boolean decides the answer. true gives 204 and false gives 404.
        return Responses.done(namespaceService.unregisterNamespace(prefix));
    }
}
