/*
 * Pairs a name, taken as the string form of the first entry of a Shiro principal collection, with
 * a read-only view of the granted roles. The collection needs at least one entry, or the
 * constructor's iterator call throws. toString shows only the name.
 */
package com.tc.net.core.security;

import com.terracotta.management.user.UserRole;

import java.security.Principal;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.apache.shiro.subject.PrincipalCollection;

public class TCPrincipal implements Principal {

  private final String name;
  private final Set<UserRole> roles;

  TCPrincipal(PrincipalCollection principalCollection, Set<UserRole> roles) {
    Iterator iterator = principalCollection.iterator();
    this.name = iterator.next().toString();
    this.roles = Collections.unmodifiableSet(roles);
  }

  @Override
  public String getName() {
    return name;
  }

  public Set<UserRole> getRoles() {
    return roles;
  }

  @Override
  public String toString() {
    return "TCPrincipal{name='" + name + '\'' + '}';
  }
}
