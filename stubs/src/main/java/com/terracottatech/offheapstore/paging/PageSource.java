// Stand-in for the off-heap store library: hands out pages of off-heap memory and takes them back.
package com.terracottatech.offheapstore.paging;

public interface PageSource {

  /** A page of exactly size bytes, or null when the memory is spent. */
  Page allocate(int size);

  void free(Page page);
}
