package org.telvalor.rem2.web;

import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.Filter;

import org.apache.commons.codec.binary.Base64;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The service as web.xml joins it: the same XML files, the security filter chain in front, and a
 * repository in a temporary folder shared by all test classes.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
    @ContextConfiguration("classpath:rem2-context.xml"),
    @ContextConfiguration("classpath:rem2-servlet.xml")})
public abstract class AbstractWebTest {

    static {
        try {
            System.setProperty("rem2.repository.home", Files.createTempDirectory("rem2-test").toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    WebApplicationContext context;

    @Autowired
    @Qualifier("springSecurityFilterChain")
    Filter securityFilter;

    protected MockMvc mvc;

    @Before
    public void setUpMvc() {
        mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(securityFilter).build();
    }

    /** Signs the request in with HTTP Basic; OICUserDetailsService gives every user the password "password". */
    protected static MockHttpServletRequestBuilder as(String user, MockHttpServletRequestBuilder request) {
        return request.header("Authorization", "Basic " + Base64.encodeBase64String((user + ":password").getBytes()));
    }
}
