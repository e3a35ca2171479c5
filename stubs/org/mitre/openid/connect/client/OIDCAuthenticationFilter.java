/*
 * STAND-IN for the OpenID Connect client's sign-in filter (org.mitre.openid.connect.client), which
 * Maven Central does not serve. No OpenID Connect provider is reached: a request to
 * /openid_connect_login?user=NAME stands in for the provider's verified answer for that user. It
 * builds an OpenIdConnectAuthenticationToken and hands it to the authentication manager, whose
 * provider loads the user's details.
 */
package org.mitre.openid.connect.client;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;

public class OIDCAuthenticationFilter extends AbstractAuthenticationProcessingFilter {

    public OIDCAuthenticationFilter() {
        super("/openid_connect_login");
    }

    @Override
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) {
        String user = request.getParameter("user");
        if (user == null || user.isEmpty()) {
            throw new AuthenticationServiceException("No user id in the sign-in answer");
        }
        return getAuthenticationManager().authenticate(new OpenIdConnectAuthenticationToken(user));
    }
}
