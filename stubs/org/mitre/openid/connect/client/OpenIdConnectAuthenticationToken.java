/*
 * STAND-IN for the OpenID Connect client's authentication token (org.mitre.openid.connect.client),
 * which no version served on Maven Central holds. It carries the id of the user that the provider
 * signed in, read with getUserId(). It is a pre-authenticated token, so Spring Security's
 * PreAuthenticatedAuthenticationProvider hands it to an AuthenticationUserDetailsService.
 */
package org.mitre.openid.connect.client;

import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;

public class OpenIdConnectAuthenticationToken extends PreAuthenticatedAuthenticationToken {

    public OpenIdConnectAuthenticationToken(String userId) {
        super(userId, "");
    }

    public String getUserId() {
        return (String) getPrincipal();
    }
}
