// Stand-in for the maker's user-role library: the roles a realm's users may hold, named as in the INI.
package com.terracotta.management.user;

public enum UserRole {
  ADMIN("admin"), OPERATOR("operator");

  private final String name;

  UserRole(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
