// Stand-in for the host's callback of a flushed lock.
package com.tc.object.locks;

public interface LockFlushCallback {

  void transactionsForLockFlushed(LockID id);
}
