// Stand-in for the off-heap store library: keeps the encoded key and value of each mapping in a page.
package com.terracottatech.offheapstore.storage;

import com.terracottatech.offheapstore.paging.Page;

/**
 * Mappings are named by a Page here, whereas the library's engines return a long encoding.
 */
public interface StorageEngine<K, V> {

  /** The page now holding the mapping, or null when the page source is spent. */
  Page writeMapping(K key, V value);

  K readKey(Page page);

  V readValue(Page page);

  boolean equalsKey(Object key, Page page);

  void freeMapping(Page page);

  boolean isVictim();
}
