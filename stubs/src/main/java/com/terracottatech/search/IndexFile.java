// Stand-in for the search library: one file of a sub-index, as listed in a sync snapshot.
package com.terracottatech.search;

public class IndexFile {

  private final String  indexId;
  private final String  luceneFilename;
  private final String  destFilename;
  private final boolean isTCFile;
  private final long    length;

  public IndexFile(String indexId, String luceneFilename, String destFilename, boolean isTCFile, long length) {
    this.indexId = indexId;
    this.luceneFilename = luceneFilename;
    this.destFilename = destFilename;
    this.isTCFile = isTCFile;
    this.length = length;
  }

  public String getIndexId() {
    return indexId;
  }

  public String getLuceneFilename() {
    return luceneFilename;
  }

  public String getDestFilename() {
    return destFilename;
  }

  public boolean isTCFile() {
    return isTCFile;
  }

  public long length() {
    return length;
  }
}
