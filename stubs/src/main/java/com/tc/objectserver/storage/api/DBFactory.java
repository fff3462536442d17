// Stand-in for the host's factory of database environments.
package com.tc.objectserver.storage.api;

import com.tc.stats.counter.sampled.SampledCounter;

import java.io.File;
import java.io.IOException;

public interface DBFactory {

  DBEnvironment createEnvironment(boolean paranoid, File envHome, SampledCounter l2FaultFromDisk, boolean offheapEnabled)
      throws IOException;
}
