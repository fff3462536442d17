// Stand-in for the host's notify on a lock.
package com.tc.object.locks;

public class Notify {

  private final LockID lockID;

  public Notify(LockID lockID) {
    this.lockID = lockID;
  }

  public LockID getLockID() {
    return lockID;
  }
}
