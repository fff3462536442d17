// Stand-in for the host's group message carrying one chunk of an index file to a passive.
package com.tc.l2.msg;

import com.tc.net.groups.AbstractGroupMessage;

public class IndexSyncMessage extends AbstractGroupMessage {

  private final String  cacheName;
  private final String  indexId;
  private final String  fileName;
  private final byte[]  data;
  private final boolean isTCFile;
  private final boolean isLast;

  public IndexSyncMessage(String cacheName, String indexId, String fileName, byte[] data, boolean isTCFile,
                          boolean isLast) {
    this.cacheName = cacheName;
    this.indexId = indexId;
    this.fileName = fileName;
    this.data = data;
    this.isTCFile = isTCFile;
    this.isLast = isLast;
  }

  public String getCachename() {
    return cacheName;
  }

  public String getIndexId() {
    return indexId;
  }

  public String getFilename() {
    return fileName;
  }

  public byte[] getData() {
    return data;
  }

  public boolean isTCFile() {
    return isTCFile;
  }

  public boolean isLast() {
    return isLast;
  }
}
