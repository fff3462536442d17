// Stand-in for the host's staged event API: creates and finds stages.
package com.tc.async.api;

public interface StageManager {

  Stage createStage(String name, EventHandler handler, int threads, int maxSize);

  Stage getStage(String name);
}
