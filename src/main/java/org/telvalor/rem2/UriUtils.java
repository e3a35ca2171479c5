/*
 * Static helpers build absolute URIs from a servlet request, resolve "cms:" URIs against the CMS
 * root, and take node paths out of request URIs. Other helpers split, join, normalize and encode
 * slash-separated paths. getNodePath decodes the path and then passes it through normalizePath, so
 * callers always get a path with a leading slash and no trailing slash. splitPath depends on
 * parseFolders and makePath, so repeated slashes collapse and a one-segment path gets "/" as its
 * parent.
 */
package org.telvalor.rem2;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class UriUtils {
    
	public static Logger log = Logger.getLogger(UriUtils.class);
    
    /**
     * The trailing "/" after "cms" matters, because resolve appends relative paths under it; with
     * context path "/app" the URI path is "/app/cms/".
     */
    public static URI createCmsUri(HttpServletRequest request) {
        try {
            return new URI(request.getScheme(), null, request.getServerName(), request.getServerPort(), request.getContextPath() + "/cms" + "/", null, null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Generated invalid URI" + e);
        }
    }
    
    public static URI resolveURI(URI cmsRoot, String uri) throws URISyntaxException {
        return resolveURI(cmsRoot, new URI(uri));
    }
    
    public static URI resolveURI(URI cmsRoot, URI uri) {
        // The path's leading slash is dropped, so "cms:/docs/a" resolves to the root plus
        // "docs/a", giving path "/app/cms/docs/a". Resolving "/docs/a" as is would replace
        // "/app/cms/" entirely. The URI must be hierarchical with a path; other schemes pass
        // through untouched.
        if ("cms".equals(uri.getScheme())) {
            return cmsRoot.resolve(uri.getPath().substring(1));
        } else {
            return uri;
        }
    }
    
    /**
     * Builds the same URI as createCmsUri but stops at the context path, without "/cms" or a
     * trailing slash.
     */
    public static String getContextURI(HttpServletRequest request) {
        try {
            return new URI(request.getScheme(), null, request.getServerName(), request.getServerPort(), request.getContextPath(), null, null).toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Returns the decoded node path from the request, based on the URL used to make the request.
     * 
     * For example, if the URL is
     * 
     *  http://localhost:8080/CmsRest/cms/customers/dist/page.html
     *  
     *  and the path root is "/cms/customers/dist/" then the path is
     *  
     *  /page.html 
     * 
     * @param request
     * @return
     */
    public static String getNodePath(HttpServletRequest request, String rootPath) {
        // strip off ";" parameters
        String uri = request.getRequestURI().split(";")[0]; 
        // Example: request URI "/app/cms/a%20b;jsessionid=x" with context "/app" and rootPath
        // "/cms/". Splitting leaves "/app/cms/a%20b", the 9-character prefix is cut to leave
        // "a%20b", decoding gives "a b", and normalizing gives "/a b". The request URI must begin
        // with context plus rootPath for the cut to land correctly.
        String context = request.getContextPath();
        String rootContext = context + rootPath;
        // get the node path portion alone
        String nodePath = uri.substring(rootContext.length());
        try {
            // decode it
            nodePath = URLDecoder.decode(nodePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } 
        
        log.debug("Node path: " + nodePath);
        return normalizePath(nodePath);
    }
    
    
    /**
     * Gets the parent path from a path.  The parent path will be the portion of
     * the string before the last "/" character.
     * @param path
     * @return
     */
    public static String getParent(String path) {
        // "/a/b" gives "/a" and "/a" gives an empty string; a path with no "/" makes lastIndexOf
        // return -1, and substring then throws.
        return path.substring(0, path.lastIndexOf("/"));
    }
    
    /**
     * split drops trailing empty pieces, so "/a/b/" still gives "b".
     */
    public static String getNodeName(String path) {
        String[] parts = path.split("/");
        return parts[parts.length-1];
    }
    
    /**
     * Splits a full path into the path to the parent and the name of the node.
     * 
     * Returns an array with two elements - the first is the parent path and the second is the name
     * of the node child node.  The parent path does not contain a trailing slash.
     *      
     * For example, given
     *   /toplevel/customers/item
     * return
     *   parent:  /toplevel/customers
     *   child: item
     * 
     *   Given
     *   /toplevel/customers
     * return
     *   parent: /toplevel
     *   child: customers
     *   
     * Given
     *   /toplevel
     * return
     *   parent: /
     *   child: toplevel
     *   
     *   Given
     *   /toplevel/customers/
     * return
     *   parent: /toplevel
     *   child: customers
     *   
     * The root path "/" has no segments and is not supported.
     * 
     *  Given segments "toplevel", "objection", "bills"
     *  return path "/toplevel/objection" and "bills"
     * 
     * @param pathAndName
     * @return
     */
    public static String[] splitPath(String pathAndName) {
        // Both asserts only run when assertions are enabled; otherwise an empty segment list fails
        // at get(-1).
        assert(pathAndName != null);
        List<String> segments = parseFolders(pathAndName);
        assert(segments.size() > 0);
        String[] result = new String[2];
        //all but last element is the parent path
        result[0] = makePath(segments.subList(0, segments.size()-1));
        //the last element is the child name
        result[1] = segments.get(segments.size()-1);
        return result;
    }
    
    /**
     * Splits a path into its component folder names.
     * Does not include URI scheme or host.
     * Removes "/" characters
     * @param path
     * @return
     */
    public static List<String> parseFolders(String path) {
        // Empty pieces are skipped, so "//a///b/" gives [a, b].
        List<String> folders = new ArrayList<String>();
        String[] parts = path.split("/");
        for (int i=0; i < parts.length; i++) {
            if (parts[i].length() > 0) {
                folders.add(parts[i]);
            }
            
        }
        return folders;
    }
    
    /**
     * Builds a path from folder segments.
     * Does not include URI scheme or host.
     * Path root is always "/"
     * 
     * Given segments "toplevel" and "objection", returns "/toplevel/objection"
     * 
     * @param folders
     * @return
     */
    public static String makePath(List<String> folders) {
        // The check skips the separator only before the first segment, so [a, b] gives "/a/b" and
        // an empty list gives "/".
        String path = "/";
        for (String folder : folders) {
            if (!path.equals("/")) {
                path += "/";
            }
            path += folder;
        }
        return path;
    }
    
    /**
     * Normalize the given path by handling the following cases:
     * 
     * "bla" --> "/bla"
     * "/bla bla/q/" --> "/bla bla/q"
     * "" --> "/"
     *
     * @param path
     *            the given node path
     * @return the normalized node path
     */
    public static String normalizePath(String path) {

        // Each recursive call removes one trailing slash, so "a//" becomes "/a//", then "/a/",
        // then "/a". Repeated slashes inside the path are kept.
        if (path.length() == 0) {
            return "/";
        }

        if (!path.startsWith("/")) {
            return normalizePath("/" + path);
        }

        if (path.endsWith("/")) {
            return normalizePath(path.substring(0, path.length() - 1));
        }

        return path;
    }
    
    
    /**
     * URL-encodes a path, preserving "/".  Encodes each segment by calling
     * URLEncoder.encode().
     * 
     * Throws run-time exception if encoding fails (which will never happen hopefully)
     * 
     * @param path
     * @return
     */
    public static String encodePath(String path) {
        // Each non-empty segment is encoded on its own, so the slashes survive, while URLEncoder
        // turns a space into "+": "/a b/c" becomes "/a+b/c". Empty segments are dropped, so a
        // trailing slash is not kept.
        String[] parts = path.split("/");
        String result = "";
        
        for (String part : parts) {
            
            if (!part.equals("")) {
                try {
                    result += "/" + URLEncoder.encode(part, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    log.error(e);
                    throw new RuntimeException(e);
                }
            }
        }
        return result;
    }
}
