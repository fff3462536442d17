/*
 * Checks a user name and password against a Shiro INI realm and, on success, builds a TCPrincipal
 * with the roles the realm grants that user. Both constructors install a PasswordMatcher on the
 * wrapped realm, so stored credentials are compared through that matcher.
 */
package com.tc.net.core.security;

import com.terracotta.management.user.UserRole;

import java.net.URL;
import java.security.Principal;
import java.util.EnumSet;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.PasswordMatcher;
import org.apache.shiro.realm.text.IniRealm;
import org.apache.shiro.subject.PrincipalCollection;

/**
 * <p>
 * An IniRealm based on Shiro.
 * </p>
 * <p>
 * It's a wrapper to enforce Terracotta security rules, like the use of PasswordMatcher.
 * </p>
 */
public class ShiroIniRealm implements Realm {

  private final IniRealm iniRealm;

  public ShiroIniRealm(URL url) {
    this(new IniRealm(url.toString()));
  }

  public ShiroIniRealm(IniRealm iniRealm) {
    this.iniRealm = iniRealm;
    this.iniRealm.setCredentialsMatcher(new PasswordMatcher());
  }

  @Override
  public Principal authenticate(String user, char[] passwd) {
    try {
      AuthenticationInfo authNInfo;
      try {
        authNInfo = iniRealm.getAuthenticationInfo(new UsernamePasswordToken(user, passwd));
      } catch (AuthenticationException e) {
        // Bad credentials give null, not an exception, so callers learn no detail of the failure.
        return null;
      }
      if (authNInfo == null) {
        return null;
      } else {
        PrincipalCollection principals = authNInfo.getPrincipals();

        EnumSet<UserRole> roles = EnumSet.noneOf(UserRole.class);
        // Each UserRole is tested by its string form against the realm's role names, and roles
        // that don't match are left out.
        for (UserRole role : UserRole.values()) {
          if (iniRealm.hasRole(principals, role.toString())) {
            roles.add(role);
          }
        }

        return new TCPrincipal(principals, roles);
      }
    } catch (Exception e) {
      // Other failures, such as realm lookup errors, surface unchecked.
      throw new RuntimeException(e);
    }
  }

}
