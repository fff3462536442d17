// Stand-in for the host's config schema type of the persistence mode.
package com.terracottatech.config;

public interface PersistenceMode {

  Enum TEMPORARY_SWAP_ONLY = new Enum("temporary-swap-only");
  Enum PERMANENT_STORE     = new Enum("permanent-store");

  final class Enum {
    private final String name;

    private Enum(String name) {
      this.name = name;
    }

    public static Enum forString(String name) {
      // Any other name, null included, gives TEMPORARY_SWAP_ONLY in this stub, whereas
      // XMLBeans-generated enums give null.
      return PERMANENT_STORE.name.equals(name) ? PERMANENT_STORE : TEMPORARY_SWAP_ONLY;
    }

    @Override
    public String toString() {
      return name;
    }
  }
}
