// Stand-in for the off-heap store library: keeps encoded values in pages, after a header the caller gives.
package com.terracottatech.offheapstore.storage;

import com.terracottatech.offheapstore.paging.Page;

public interface HalfStorageEngine<V> {

  /** A page holding header then value, or null when the page source is spent. */
  Page write(byte[] header, V value);

  V read(Page page, int headerLength);

  void free(Page page);

  boolean isVictim();
}
