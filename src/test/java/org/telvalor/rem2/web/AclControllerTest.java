/*
 * Exercises the /acl endpoints end to end through the security filter. An admin seeds a folder and
 * then sets and reads its entries, while a plain user's write access is checked before, during and
 * after. The repository is shared across test classes, so each test works in its own folder, acl1
 * or acl2. The namespace constants for the acl body and the XPath checks come from
 * NodeControllerTest.
 */
package org.telvalor.rem2.web;

import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.xpath;
import static org.telvalor.rem2.web.NodeControllerTest.NS;
import static org.telvalor.rem2.web.NodeControllerTest.R;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.web.util.NestedServletException;

public class AclControllerTest extends AbstractWebTest {

    /**
     * The entries are wrapped in an acl root in the REM2 namespace, and the PUT must answer 200.
     */
    private void putAcl(String path, String entries) throws Exception {
        mvc.perform(as("admin", put("/acl" + path)).contentType(MediaType.APPLICATION_XML)
                .content("<acl xmlns='" + NS + "'>" + entries + "</acl>")).andExpect(status().isOk());
    }

    @Test
    public void grantLetsAPlainUserWriteThereOnlyUntilTheAclIsDeleted() throws Exception {
        // An admin writes a seed file first, so the acl1 node exists before an ACL is set on it.
        mvc.perform(as("admin", put("/cms/acl1/seed.txt")).content("s".getBytes())).andExpect(status().isOk());
        // With no entry for her, alice is refused, and AccessDeniedAdvice answers 403.
        mvc.perform(as("alice", put("/cms/acl1/a.txt")).content("a".getBytes())).andExpect(status().isForbidden());
        // This grants alice every privilege on acl1 and nowhere else.
        putAcl("/acl1", "<aclEntry principal='alice'><privilege name='jcr:all'/></aclEntry>");
        mvc.perform(as("admin", get("/acl/acl1")))
                .andExpect(xpath("/r:acl/r:aclEntry[@principal='alice']/r:privilege/@name", R).string("jcr:all"));
        mvc.perform(as("alice", put("/cms/acl1/a.txt")).content("a".getBytes())).andExpect(status().isOk());
        // The grant applies to acl1 only. The sibling acl1b stays closed even though its name
        // starts the same way.
        mvc.perform(as("alice", put("/cms/acl1b/a.txt")).content("a".getBytes())).andExpect(status().isForbidden());
        mvc.perform(as("admin", delete("/acl/acl1"))).andExpect(status().isNoContent());
        // After the DELETE, alice is refused again, so removing the list also removed her grant.
        mvc.perform(as("alice", put("/cms/acl1/b.txt")).content("b".getBytes())).andExpect(status().isForbidden());
    }

    @Test
    public void denyForAdministratorsIsRefusedAndTheAclStays() throws Exception {
        mvc.perform(as("admin", put("/cms/acl2/seed.txt")).content("s".getBytes())).andExpect(status().isOk());
        putAcl("/acl2", "<aclEntry principal='bob' allow='false'><privilege name='jcr:write'/></aclEntry>");
        // A deny entry for administrators must fail. No advice maps that failure to a status, so
        // it reaches MockMvc wrapped in NestedServletException.
        try {
            putAcl("/acl2", "<aclEntry principal='administrators' allow='false'><privilege name='jcr:read'/></aclEntry>");
            fail("a deny for administrators was taken");
        } catch (NestedServletException expected) {
        }
        // Exactly one entry remains, and it is bob's deny. The refused PUT neither replaced nor
        // cleared the earlier list.
        mvc.perform(as("admin", get("/acl/acl2")))
                .andExpect(xpath("/r:acl/r:aclEntry", R).nodeCount(1))
                .andExpect(xpath("/r:acl/r:aclEntry/@principal", R).string("bob"))
                .andExpect(xpath("/r:acl/r:aclEntry/@allow", R).string("false"));
    }
}
