/*
 * Checks UriUtils' path splitting, normalizing, encoding and URI resolution against a mock request
 * and plain strings. It also checks the exact-name lookup of Behavior. Each test calls static
 * helpers directly, with no shared state or setup.
 */
package org.telvalor.rem2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URI;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class UriUtilsTest {

    @Test
    public void nodePathIsDecodedAndNormalizedBelowTheRoot() {
        // The context path /app and the root /cms/ are removed. %20 decodes to a space, and both
        // the trailing slash and the ;jsessionid parameter are dropped, leaving /a b/c.
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/cms/a%20b/c/;jsessionid=x");
        request.setContextPath("/app");
        assertEquals("/a b/c", UriUtils.getNodePath(request, "/cms/"));
    }

    @Test
    public void pathsAreSplitNormalizedAndEncoded() {
        assertArrayEquals(new String[] {"/toplevel/customers", "item"}, UriUtils.splitPath("/toplevel/customers/item"));
        // The doubled leading slash and the trailing slash collapse. The parent is the root "/"
        // and the name is "toplevel".
        assertArrayEquals(new String[] {"/", "toplevel"}, UriUtils.splitPath("//toplevel/"));
        assertEquals("/", UriUtils.normalizePath(""));
        assertEquals("/bla bla/q", UriUtils.normalizePath("bla bla/q/"));
        // Encoding turns a space into a plus sign, form-style, and drops the trailing slash.
        assertEquals("/a+b/c", UriUtils.encodePath("/a b/c/"));
    }

    @Test
    public void cmsUrisResolveUnderTheCmsRootAndOthersPassThrough() throws Exception {
        URI root = new URI("http://localhost:8080/app/cms/");
        // A cms: URI is resolved below the given root, while another absolute URI comes back
        // unchanged.
        assertEquals("http://localhost:8080/app/cms/docs/a.txt", UriUtils.resolveURI(root, "cms:/docs/a.txt").toString());
        assertEquals("http://example.org/x", UriUtils.resolveURI(root, "http://example.org/x").toString());
    }

    @Test
    public void behaviorIsFoundByItsNameOnly() {
        assertEquals(Behavior.JS_REDIRECT, Behavior.forName("js-redirect"));
        // The lookup matches the name exactly. Upper-case "REDIRECT" and null both give null.
        assertNull(Behavior.forName("REDIRECT"));
        assertNull(Behavior.forName(null));
    }
}
