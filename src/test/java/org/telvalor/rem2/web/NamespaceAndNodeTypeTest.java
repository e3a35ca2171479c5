/*
 * Registers, looks up and removes JCR namespaces and node types through the /namespaces and
 * /nodetypes endpoints. Request bodies are XML in the NS namespace, and answers are checked with
 * XPath using the prefix binding in R. Writes are sent through as with "admin", while reads carry
 * no as. Unknown prefixes, URIs and type names are expected to answer 404.
 */
package org.telvalor.rem2.web;

import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.xpath;
import static org.telvalor.rem2.web.NodeControllerTest.NS;
import static org.telvalor.rem2.web.NodeControllerTest.R;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.web.util.NestedServletException;

public class NamespaceAndNodeTypeTest extends AbstractWebTest {

    @Test
    public void namespaceIsRegisteredAndFoundByPrefixAndUri() throws Exception {
        mvc.perform(as("admin", post("/namespaces")).contentType(MediaType.APPLICATION_XML)
                .content("<namespace xmlns='" + NS + "' prefix='ex' URI='http://example.org/ns'/>")).andExpect(status().isOk());
        // A namespace can be found either by its prefix in the path or by its URI in the uri
        // parameter, and both lookups answer a single namespace element.
        mvc.perform(get("/namespaces/ex")).andExpect(xpath("/r:namespace/@URI", R).string("http://example.org/ns"));
        mvc.perform(get("/namespaces").param("uri", "http://example.org/ns")).andExpect(xpath("/r:namespace/@prefix", R).string("ex"));
        // The full list also holds the rem prefix, which this test never registers.
        mvc.perform(get("/namespaces")).andExpect(xpath("/r:namespaces/r:namespace[@prefix='rem']/@URI", R).string("http://telvalor.org/rem2/1.0"));
        mvc.perform(get("/namespaces/nope")).andExpect(status().isNotFound());
        mvc.perform(get("/namespaces").param("uri", "urn:nope")).andExpect(status().isNotFound());
        mvc.perform(as("admin", delete("/namespaces/nope"))).andExpect(status().isNotFound());
        // Removing a registered namespace is expected to fail inside the repository and come back
        // as an exception through mvc, so the test passes only when the removal is refused.
        try {
            mvc.perform(as("admin", delete("/namespaces/ex")));
            fail("Jackrabbit 2 unregistered a namespace");
        } catch (NestedServletException expected) {
        }
    }

    @Test
    public void nodeTypeIsCreatedReadAndDeleted() throws Exception {
        // isMixin='true' makes rem:temp a mixin, and its one property definition requires Long
        // values; the GET below reads both of these back.
        mvc.perform(as("admin", post("/nodetypes")).contentType(MediaType.APPLICATION_XML)
                .content("<nodeType xmlns='" + NS + "' name='rem:temp' isMixin='true'>"
                        + "<propertyDefinition name='rem:n' requiredType='Long'/></nodeType>")).andExpect(status().isOk());
        mvc.perform(get("/nodetypes/rem:temp"))
                .andExpect(xpath("/r:nodeType/@isMixin", R).string("true"))
                .andExpect(xpath("/r:nodeType/r:propertyDefinition[@name='rem:n']/@requiredType", R).string("Long"));
        // rem:marketplace is already defined, so the list holds it without this test creating it.
        mvc.perform(get("/nodetypes")).andExpect(xpath("/r:nodeTypes/r:nodeType[@name='rem:marketplace']", R).exists());
        // The first delete answers 204; after it the type reads as 404, and a second delete also
        // answers 404.
        mvc.perform(as("admin", delete("/nodetypes/rem:temp"))).andExpect(status().isNoContent());
        mvc.perform(get("/nodetypes/rem:temp")).andExpect(status().isNotFound());
        mvc.perform(as("admin", delete("/nodetypes/rem:temp"))).andExpect(status().isNotFound());
    }
}
