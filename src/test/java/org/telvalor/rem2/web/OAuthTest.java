/*
 * Runs the OAuth authorization flows for client rem2 through /oauth/authorize and /oauth/token,
 * then checks that the bearer tokens they give can write under /cms as the approving user.
 * authorize pulls one field out of the redirect Location. The implicit grant puts access_token in
 * the fragment, and the code grant puts code in the query, where the token endpoint exchanges it.
 * Unknown bearer tokens and authorization requests without a signed-in user are expected to answer
 * 401.
 */
package org.telvalor.rem2.web;

import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.xpath;
import static org.telvalor.rem2.web.NodeControllerTest.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class OAuthTest extends AbstractWebTest {

    private String authorize(String user, String responseType, String field) throws Exception {
        String location = mvc.perform(as(user, get("/oauth/authorize").param("response_type", responseType).param("client_id", "rem2")))
                .andExpect(status().isFound()).andReturn().getResponse().getHeader("Location");
        // field includes its separator, such as "#" or "\\?", as a regex prefix, so
        // "#access_token" matches only in the fragment; the captured value runs up to the next &
        // or the end.
        Matcher m = Pattern.compile(field + "=([^&]+)").matcher(location);
        // The Location serves as the failure message, so a missing field shows where the redirect
        // went.
        assertTrue(location, m.find());
        return m.group(1);
    }

    @Test
    public void implicitGrantIsApprovedAtOnceAndItsTokenWritesAsTheUser() throws Exception {
        String token = authorize("admin", "token", "#access_token");
        mvc.perform(put("/cms/oauth1/a.txt").header("Authorization", "Bearer " + token).content("a".getBytes()))
                .andExpect(status().isOk());
        // jcr:lastModifiedBy on the written file shows that the token acted as admin.
        mvc.perform(get("/node/oauth1/a.txt"))
                .andExpect(xpath("//r:property[@name='jcr:lastModifiedBy']/r:value", R).string("admin"));
    }

    @Test
    public void codeIsExchangedForATokenByTheAuthenticatedClient() throws Exception {
        String code = authorize("admin", "code", "\\?code");
        // The client authenticates with HTTP Basic. A wrong client password must give 401, and the
        // same code must still be redeemable afterwards with the right one.
        mvc.perform(post("/oauth/token").param("grant_type", "authorization_code").param("code", code)
                .header("Authorization", "Basic " + Base64.encodeBase64String("rem2:wrong".getBytes())))
                .andExpect(status().isUnauthorized());
        String json = mvc.perform(post("/oauth/token").param("grant_type", "authorization_code").param("code", code)
                .header("Authorization", "Basic " + Base64.encodeBase64String("rem2:secret".getBytes())))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        // The JSON is matched with a regex rather than parsed, capturing the quoted access_token
        // value.
        Matcher m = Pattern.compile("\"access_token\":\"([^\"]+)\"").matcher(json);
        assertTrue(json, m.find());
        mvc.perform(put("/cms/oauth2/a.txt").header("Authorization", "Bearer " + m.group(1)).content("a".getBytes()))
                .andExpect(status().isOk());
    }

    @Test
    public void authorizationNeedsASignedInUserAndUnknownTokensAreRefused() throws Exception {
        // Without as, the authorize request has no signed-in user and is refused with 401 instead
        // of redirecting.
        mvc.perform(get("/oauth/authorize").param("response_type", "token").param("client_id", "rem2")).andExpect(status().isUnauthorized());
        mvc.perform(put("/cms/oauth3/a.txt").header("Authorization", "Bearer made-up").content("a".getBytes()))
                .andExpect(status().isUnauthorized());
    }
}
