// Stand-in for the host's config schema type of the persistence settings.
package com.terracottatech.config;

public interface Persistence {

  PersistenceMode.Enum getMode();
}
