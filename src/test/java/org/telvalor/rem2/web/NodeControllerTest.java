/*
 * Writes and reads whole nodes as XML through /node and checks how typed, base64 and multi-valued
 * properties, mixins, and the redirect and proxy behaviors of rem:marketplace files come back. The
 * static NS, R, xml and value helpers are also used by the other web tests in this package. Each
 * test works under its own top-level folder so that repository state does not leak between tests.
 */
package org.telvalor.rem2.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.xpath;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class NodeControllerTest extends AbstractWebTest {

    /**
     * NS is the namespace of every element in the node and node-type XML bodies.
     */
    static final String NS = "http://www.telvalor.org/rem2/schema";
    /**
     * R binds the prefix r to NS, because the XPath matchers need a prefix to match namespaced
     * elements.
     */
    static final Map<String, String> R = Collections.singletonMap("r", NS);

    static MockHttpServletRequestBuilder xml(MockHttpServletRequestBuilder request, String body) {
        // Every "<node " followed by a space gets the namespace, nested nodes included, so bodies
        // can be written without it; a bare "<node>" with no attributes would not match.
        return request.contentType(MediaType.APPLICATION_XML).content(body.replace("<node ", "<node xmlns='" + NS + "' "));
    }

    static String value(String name) {
        // This path matches only a property whose value is a direct child; multi-valued properties
        // put their values under values and need a path of their own.
        return "/r:node/r:property[@name='" + name + "']/r:value";
    }

    @Test
    public void typedBase64AndMultiValuedPropertiesSurvivePutAndGet() throws Exception {
        // Defines the type first so that the node PUT below may carry rem:title, rem:count and the
        // multi-valued rem:labels.
        mvc.perform(as("admin", xml(post("/nodetypes"), "<nodeType xmlns='" + NS + "' name='rem:sample'>"
                + "<supertypes><supertype>nt:file</supertype></supertypes>"
                + "<propertyDefinition name='rem:title' requiredType='String'/>"
                + "<propertyDefinition name='rem:count' requiredType='Long'/>"
                + "<propertyDefinition name='rem:labels' requiredType='String' multiple='true'/></nodeType>")))
                .andExpect(status().isOk());
        // The PUT goes to the parent path and names the child in the body; encoding='base64' tells
        // the server to decode jcr:data instead of storing the text as it stands.
        mvc.perform(as("admin", xml(put("/node/node1"), "<node name='s.png' type='rem:sample'>"
                + "<property name='rem:title'><value>Sample</value></property>"
                + "<property name='rem:count'><value>42</value></property>"
                + "<property name='rem:labels'><values><value>x</value><value>y</value></values></property>"
                + "<node name='jcr:content' type='nt:resource'>"
                + "<property name='jcr:mimeType'><value>image/png</value></property>"
                + "<property name='jcr:data' encoding='base64'><value>iVBORw0KGgo=</value></property></node></node>")))
                .andExpect(status().isOk());
        // Reading back checks that the count keeps 42, the labels keep both values, and the binary
        // data returns base64-encoded with the same text that was put.
        mvc.perform(get("/node/node1/s.png"))
                .andExpect(xpath("/r:node/@type", R).string("rem:sample"))
                .andExpect(xpath(value("rem:title"), R).string("Sample"))
                .andExpect(xpath(value("rem:count"), R).string("42"))
                .andExpect(xpath("/r:node/r:property[@name='rem:labels']/r:values/r:value", R).nodeCount(2))
                .andExpect(xpath("//r:property[@name='jcr:data']/@encoding", R).string("base64"))
                .andExpect(xpath("//r:property[@name='jcr:data']/r:value", R).string("iVBORw0KGgo="));
        mvc.perform(get("/node/node1/none")).andExpect(status().isNotFound());
    }

    @Test
    public void mixinLetsTheFileHoldItsProperties() throws Exception {
        // The file is stored through /cms first, and the POST below then adds rem:marketplace-mix,
        // so the node PUT that follows can set rem:name on an nt:file.
        mvc.perform(as("admin", put("/cms/node2/a.txt")).content("a".getBytes())).andExpect(status().isOk());
        mvc.perform(as("admin", post("/node/node2/a.txt").param("mixin", "rem:marketplace-mix"))).andExpect(status().isOk());
        mvc.perform(as("admin", xml(put("/node/node2"),
                "<node name='a.txt' type='nt:file'><property name='rem:name'><value>The A file</value></property></node>")))
                .andExpect(status().isOk());
        mvc.perform(get("/node/node2/a.txt")).andExpect(xpath(value("rem:name"), R).string("The A file"));
    }

    /**
     * Stores a file under /cms/node3 with type rem:marketplace, whose body is the behavior's
     * target, then sets its rem:behavior through a node PUT; a later GET of the file acts on that
     * behavior.
     */
    private void behaviorFile(String path, String content, String behavior) throws Exception {
        mvc.perform(as("admin", put("/cms/node3/" + path).param("type", "rem:marketplace")).content(content.getBytes()))
                .andExpect(status().isOk());
        mvc.perform(as("admin", xml(put("/node/node3"), "<node name='" + path + "' type='rem:marketplace'>"
                + "<property name='rem:behavior'><value>" + behavior + "</value></property></node>")))
                .andExpect(status().isOk());
    }

    @Test
    public void redirectAnswers302ToTheResolvedTarget() throws Exception {
        // The stored cms: target is expected to become an absolute /cms URL on the request's host
        // and port in Location.
        behaviorFile("r", "cms:/docs/a.txt", "redirect");
        mvc.perform(get("/cms/node3/r"))
                .andExpect(status().isFound())
                .andExpect(header().string("Location", "http://localhost:80/cms/docs/a.txt"));
    }

    @Test
    public void proxyPassesOnTheFetchedResponse() throws Exception {
        // Binding port 0 lets the OS pick a free port, which is read back through getAddress when
        // the target is built.
        HttpServer upstream = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        upstream.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = ("got " + exchange.getRequestURI()).getBytes();
                // The handler echoes the request URI and answers 404 for paths ending in missing
                // and 201 otherwise, so the test can see that the upstream status passes through
                // unchanged.
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 201, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        upstream.start();
        try {
            // {name} in the target is filled from the name request parameter, so name=a.txt makes
            // the upstream request go to /items/a.txt.
            behaviorFile("p", "http://127.0.0.1:" + upstream.getAddress().getPort() + "/items/{name}", "proxy");
            mvc.perform(get("/cms/node3/p").param("name", "a.txt"))
                    .andExpect(status().isCreated())
                    .andExpect(header().string("Via", "REM2 Proxy"))
                    .andExpect(content().string("got /items/a.txt"));
            // An upstream 404 and its body also pass through as they are, not turned into an error
            // of the proxy's own.
            mvc.perform(get("/cms/node3/p").param("name", "missing"))
                    .andExpect(status().isNotFound())
                    .andExpect(content().string("got /items/missing"));
        } finally {
            // Stopping the server in finally frees the port even when an expectation fails.
            upstream.stop(0);
        }
    }
}
