// Stand-in for the search library: the settings of an index manager.
package com.terracottatech.search;

/**
 * Drops five constructor arguments, which the search library's Configuration keeps; stores the
 * rest.
 */
public class Configuration {

  final int     indexesPerCache;
  final boolean offHeapDirectory;
  final boolean ramDirectory;
  double        maxRamBufferSize;
  int           maxClauseCount;

  public Configuration(int indexesPerCache, int maxConcurrentQueries, boolean offHeapDirectory, boolean ramDirectory,
                       boolean useCommitThread, int offHeapSegments, int offHeapBlockSize, int offHeapMaxPageSize) {
    this.indexesPerCache = indexesPerCache;
    this.offHeapDirectory = offHeapDirectory;
    this.ramDirectory = ramDirectory;
  }

  public void setMaxRamBufferSize(double maxRamBufferSize) {
    this.maxRamBufferSize = maxRamBufferSize;
  }

  public void setMaxClauseCount(int maxClauseCount) {
    this.maxClauseCount = maxClauseCount;
  }
}
