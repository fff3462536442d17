// Stand-in for the off-heap store library: told of each mapping a cache evicts, while it is evicted.
package com.terracottatech.offheapstore.eviction;

import java.util.Map;
import java.util.concurrent.Callable;

public interface EvictionListener<K, V> {

  void evicting(Callable<Map.Entry<K, V>> callable);
}
