/*
 * Builds Spring Security users from plain usernames and from OpenID Connect tokens, keyed by the
 * token's user id. Every user gets ROLE_USER. Users whose name is in the configured admins list
 * also get the admin authority from SecurityUtils, which SecurityUtils.isAdmin and
 * Rem2PrincipalProvider recognise.
 */
package org.telvalor.rem2.security.oic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.mitre.openid.connect.client.OpenIdConnectAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.AuthenticationUserDetailsService;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.telvalor.rem2.security.SecurityUtils;

public class OICUserDetailsService implements UserDetailsService, AuthenticationUserDetailsService<OpenIdConnectAuthenticationToken> {

    private List<String> admins = new ArrayList<String>();

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        return new User(username, "password", getAuthorities(username));
    }

    @Override
    public UserDetails loadUserDetails(OpenIdConnectAuthenticationToken token) throws UsernameNotFoundException {
        return new User(token.getUserId(), "password", getAuthorities(token.getUserId()));
    }

    /**
     * @return the admins
     */
    public String[] getAdmins() {
        // Returns a new array, so changing it leaves the list untouched.
        return admins.toArray(new String[]{});
    }

    /**
     * @param admins the admins to set
     */
    public void setAdmins(String[] admins) {
        // The list is a fixed-size view of the given array; a null array throws
        // NullPointerException.
        this.admins = Arrays.asList(admins);
    }

    private Collection<GrantedAuthority> getAuthorities(String username) {
        Collection<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>();
        authorities.add(new SimpleGrantedAuthority("ROLE_USER"));
        // Matching is exact and case-sensitive: with admins {"alice"}, "alice" gets ROLE_USER and
        // ROLE_ADMIN while "Alice" gets only ROLE_USER.
        if (this.admins.contains(username)) authorities.add(new SimpleGrantedAuthority(SecurityUtils.ADMIN_AUTHORITY));
        return authorities;
    }
}
