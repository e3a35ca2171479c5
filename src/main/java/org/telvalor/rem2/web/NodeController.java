/*
 * REM2 node documents at /node/{path}: GET gives the node tree, PUT creates or updates the node
 * that the body names under the path, POST with a mixin parameter adds that mixin.
 */
package org.telvalor.rem2.web;

import java.io.InputStream;

import javax.jcr.AccessDeniedException;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.telvalor.rem2.UriUtils;
import org.telvalor.rem2.schema.Node;
import org.telvalor.rem2.service.CmsService;

@Controller
@RequestMapping("/node/**")
public class NodeController {

    private static final String ROOT = "/node/";

    @Autowired
    CmsService cmsService;

    @RequestMapping(method = RequestMethod.GET)
    public ResponseEntity<Node> get(HttpServletRequest request) throws AccessDeniedException {
        // getCmsNode supplies the schema Node tree for the path. A null result answers 404 through
        // Responses.found.
        return Responses.found(cmsService.getCmsNode(UriUtils.getNodePath(request, ROOT)));
    }

    @RequestMapping(method = RequestMethod.PUT)
    @ResponseStatus(HttpStatus.OK)
    public void put(HttpServletRequest request, InputStream body) throws AccessDeniedException {
        cmsService.createOrUpdateNode(body, UriUtils.getNodePath(request, ROOT));
    }

    /**
     * params = "mixin" means only a POST that carries a mixin parameter reaches this method. A
     * POST without one matches no handler in this controller.
     */
    @RequestMapping(method = RequestMethod.POST, params = "mixin")
    @ResponseStatus(HttpStatus.OK)
    public void addMixin(HttpServletRequest request, @RequestParam("mixin") String mixin) throws AccessDeniedException {
        cmsService.addMixin(UriUtils.getNodePath(request, ROOT), mixin);
    }
}
