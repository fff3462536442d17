// Stand-in for the host's settings of the object manager's garbage collection.
package com.tc.objectserver.impl;

public class ObjectManagerConfig {

  private final boolean verboseGC;
  private final boolean youngGenDGCEnabled;
  private final long    enterpriseMarkStageInterval;

  public ObjectManagerConfig(boolean verboseGC, boolean youngGenDGCEnabled, long enterpriseMarkStageInterval) {
    this.verboseGC = verboseGC;
    this.youngGenDGCEnabled = youngGenDGCEnabled;
    this.enterpriseMarkStageInterval = enterpriseMarkStageInterval;
  }

  public boolean verboseGC() {
    return verboseGC;
  }

  public boolean isYoungGenDGCEnabled() {
    return youngGenDGCEnabled;
  }

  public long getEnterpriseMarkStageInterval() {
    return enterpriseMarkStageInterval;
  }
}
