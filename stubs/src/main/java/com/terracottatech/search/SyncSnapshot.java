// Stand-in for the search library: index files pinned on disk for a passive's sync until released.
package com.terracottatech.search;

import java.util.List;
import java.util.Map;

public interface SyncSnapshot {

  Map<String, List<IndexFile>> getFilesToSync();

  void release();
}
