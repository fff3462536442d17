// Stand-in for the off-heap store library: hands out pages of off-heap memory and takes them back.
package com.terracottatech.offheapstore.paging;

import java.util.function.BooleanSupplier;

public interface PageSource {

  /** A page of exactly size bytes, or null when the memory is spent and, for a thief, the victims evict nothing more. */
  Page allocate(int size, boolean thief);

  void free(Page page);

  void addVictim(BooleanSupplier evictOne);
}
