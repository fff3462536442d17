// Stand-in for the host's object server settings.
package com.tc.object.config.schema;

import com.terracottatech.config.Offheap;
import com.terracottatech.config.Persistence;

public interface L2DSOConfig {

  Offheap offHeapConfig();

  Persistence getPersistence();
}
