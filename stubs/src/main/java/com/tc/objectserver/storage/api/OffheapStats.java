// Stand-in for the host's storage API: the off-heap figures shown to operators.
package com.tc.objectserver.storage.api;

import java.io.Serializable;

public interface OffheapStats extends Serializable {

  long getOffHeapFaultRate();

  long getOffHeapFlushRate();

  long getOffheapMaxDataSize();

  long getOffheapObjectCachedCount();

  long getExactOffheapObjectCachedCount();

  long getOffheapTotalAllocatedSize();

  long getOffheapObjectAllocatedMemory();

  long getOffheapMapAllocatedMemory();
}
