// Stand-in for the off-heap store: a source of off-heap pages.
package com.terracottatech.offheapstore.paging;

public interface PageSource {
  //
}
