/*
 * Queries over the stored files: REM2 node documents, a zip export and RSS feeds. The where
 * parameter is a JCR-SQL2 condition over the selectors parent (the file) and child (its content).
 */
package org.telvalor.rem2.web;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.telvalor.rem2.UriUtils;
import org.telvalor.rem2.schema.Nodes;
import org.telvalor.rem2.service.QueryService;

import com.sun.syndication.feed.rss.Channel;

/**
 * There is no class-level mapping. Each handler carries its own full path, so /query, /export and
 * /rss/... sit side by side.
 */
@Controller
public class QueryController {

    @Autowired
    QueryService queryService;

    @RequestMapping(value = "/query", method = RequestMethod.GET)
    @ResponseBody
    public Nodes query(@RequestParam(value = "where", required = false) String where) {
        Nodes nodes = new Nodes();
        // The service results are copied into a new Nodes wrapper, which is marshalled as the
        // body.
        nodes.getNodes().addAll(queryService.queryAsNodes(where));
        return nodes;
    }

    /**
     * {type:.+} keeps dots in the type segment, so a type name containing a dot reaches the
     * service whole.
     */
    @RequestMapping(value = "/query/{type:.+}", method = RequestMethod.GET)
    @ResponseBody
    public Nodes queryType(@PathVariable("type") String type, @RequestParam(value = "where", required = false) String where) {
        Nodes nodes = new Nodes();
        nodes.getNodes().addAll(queryService.queryTypeAsNodes(type, where, false));
        return nodes;
    }

    @RequestMapping(value = "/export", method = RequestMethod.GET)
    public void export(@RequestParam(value = "where", required = false) String where, HttpServletResponse response) throws IOException {
        // The content type must be set before anything is written. Once the output is committed,
        // response headers can no longer change.
        response.setContentType("application/zip");
        // The service writes the zip straight to the response stream. The method returns nothing,
        // and no view is rendered.
        queryService.queryToZipStream(where, response.getOutputStream());
    }

    @RequestMapping(value = "/rss/marketplace", method = RequestMethod.GET)
    @ResponseBody
    public Channel marketplace(@RequestParam(value = "where", required = false) String where, HttpServletRequest request) {
        // The first URL is the context URI with "/cms" appended, which is the prefix CmsController
        // serves. The second is the request URL, which getRequestURL gives without the query
        // string.
        return queryService.queryMarketplaceAsChannel(where, UriUtils.getContextURI(request) + "/cms", request.getRequestURL().toString());
    }

    @RequestMapping(value = "/rss/caas", method = RequestMethod.GET)
    @ResponseBody
    public Channel caas(@RequestParam(value = "where", required = false) String where, HttpServletRequest request) {
        // This is the same flow as marketplace, but through the CAAS query, so both feeds share
        // the content base and the request URL.
        return queryService.queryCaasAsChannel(where, UriUtils.getContextURI(request) + "/cms", request.getRequestURL().toString());
    }
}
