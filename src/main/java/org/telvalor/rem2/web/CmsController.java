/*
 * Content at /cms/{path}: GET serves the node through its expander, PUT stores the body as a file,
 * POST stores a multipart upload (expanding a zip on request), DELETE removes the item.
 */
package org.telvalor.rem2.web;

import java.io.IOException;

import javax.jcr.AccessDeniedException;
import javax.jcr.Node;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.multipart.MultipartFile;
import org.telvalor.rem2.UriUtils;
import org.telvalor.rem2.expand.NodeExpander;
import org.telvalor.rem2.expand.NodeExpanderFactory;
import org.telvalor.rem2.service.CmsService;

@Controller
@RequestMapping("/cms/**")
public class CmsController {

    private static final String ROOT = "/cms/";
    /**
     * This is the default node type, written in {uri}local form; the URI is the standard JCR nt
     * namespace, so the default is the JCR file type. PUT and POST both accept a type parameter to
     * store content under another node type.
     */
    private static final String FILE_TYPE = "{http://www.jcp.org/jcr/nt/1.0}file";

    @Autowired
    CmsService cmsService;

    @RequestMapping(method = RequestMethod.GET)
    public ResponseEntity<NodeExpander> get(HttpServletRequest request) throws AccessDeniedException {
        // A null node gives 404 through Responses.found. Otherwise the expander, chosen from both
        // the node and the request, becomes the body.
        Node node = cmsService.getJcrNode(UriUtils.getNodePath(request, ROOT));
        return Responses.found(node == null ? null : NodeExpanderFactory.getNodeExpander(node, request));
    }

    @RequestMapping(method = RequestMethod.PUT)
    @ResponseStatus(HttpStatus.OK)
    public void put(HttpServletRequest request, @RequestParam(value = "type", defaultValue = FILE_TYPE) String type)
            throws AccessDeniedException, IOException {
        // Only the media type is kept. A header such as "text/plain; charset=UTF-8" becomes
        // "text/plain", and a missing header passes null to the service.
        String contentType = request.getContentType();
        // The raw request stream is handed over as the file content, and nothing reads it
        // beforehand.
        cmsService.createOrUpdateFileNode(UriUtils.getNodePath(request, ROOT),
                contentType == null ? null : contentType.split(";")[0], request.getInputStream(), type);
    }

    @RequestMapping(method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.OK)
    public void post(HttpServletRequest request, @RequestParam("file") MultipartFile file,
            @RequestParam(value = "explode", defaultValue = "false") boolean explode,
            @RequestParam(value = "type", defaultValue = FILE_TYPE) String type) throws AccessDeniedException {
        // The multipart part must be named file. A request without it fails parameter binding
        // before the service is called. explode defaults to false, in which case the upload is
        // stored as it is.
        cmsService.createOrUpdateNode(file, UriUtils.getNodePath(request, ROOT), explode, type);
    }

    @RequestMapping(method = RequestMethod.DELETE)
    public ResponseEntity<Void> delete(HttpServletRequest request,
            @RequestParam(value = "recursive", defaultValue = "false") boolean recursive) throws AccessDeniedException {
        String path = UriUtils.getNodePath(request, ROOT);
        // recursive=true calls deleteFolder, and anything else calls deleteItem. Either boolean
        // goes through Responses.done, so true answers 204 and false answers 404.
        return Responses.done(recursive ? cmsService.deleteFolder(path) : cmsService.deleteItem(path));
    }
}
