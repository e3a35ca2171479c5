/*
 * OAuth2 approval handler that approves every authorization request for any user, so no approval
 * step is asked for, and passes each request through unchanged before approval.
 */
package org.telvalor.rem2.security.oauth2;

import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.provider.AuthorizationRequest;
import org.springframework.security.oauth2.provider.approval.UserApprovalHandler;
import org.springframework.stereotype.Component;

@Component("automaticApprovalHandler")
public class AutomaticApprovalHandler implements UserApprovalHandler {

    @Override
    public boolean isApproved(AuthorizationRequest authorizationRequest, Authentication userAuthentication) {
        return true;
    }

    @Override
    public AuthorizationRequest updateBeforeApproval(AuthorizationRequest authorizationRequest, Authentication userAuthentication) {
        return authorizationRequest;
    }
}
