// Stand-in for the host's life cycle of a worker thread.
package com.tc.util.concurrent;

public interface LifeCycleState {

  void start();

  boolean stopAndWait(long waitTime);
}
