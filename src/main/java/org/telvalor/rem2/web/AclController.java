/*
 * A node's access control list at /acl/{path}: GET reads it, PUT replaces its entries, DELETE
 * removes it.
 */
package org.telvalor.rem2.web;

import javax.jcr.AccessDeniedException;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.telvalor.rem2.UriUtils;
import org.telvalor.rem2.schema.Acl;
import org.telvalor.rem2.service.AccessControlService;

@Controller
@RequestMapping("/acl/**")
public class AclController {

    /**
     * UriUtils.getNodePath strips this prefix, then decodes and normalizes the rest. For example,
     * /acl/acl1 names node /acl1, and /acl/a%20b/ names /a b.
     */
    private static final String ROOT = "/acl/";

    @Autowired
    AccessControlService accessControlService;

    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public Acl get(HttpServletRequest request) throws AccessDeniedException {
        // An AccessDeniedException thrown by the service is not caught here. AccessDeniedAdvice
        // turns it into a 403.
        return accessControlService.getNodeAcl(UriUtils.getNodePath(request, ROOT));
    }

    @RequestMapping(method = RequestMethod.PUT)
    @ResponseStatus(HttpStatus.OK)
    public void put(HttpServletRequest request, @RequestBody Acl acl) throws AccessDeniedException {
        // The answer is 200 whenever the service returns. When the service rejects an entry list,
        // the exception propagates instead of becoming a status, and the earlier entries stay in
        // place.
        accessControlService.setNodeAcl(UriUtils.getNodePath(request, ROOT), acl);
    }

    @RequestMapping(method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void delete(HttpServletRequest request) throws AccessDeniedException {
        // This always answers 204 when the service returns, with no 404 case. Afterwards a plain
        // user loses any write access that the removed list granted.
        accessControlService.deleteNodeAcl(UriUtils.getNodePath(request, ROOT));
    }
}
