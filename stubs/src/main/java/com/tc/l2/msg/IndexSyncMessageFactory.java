// Stand-in for the host's factory of index sync messages.
package com.tc.l2.msg;

public class IndexSyncMessageFactory {

  public static IndexSyncMessage createIndexSyncMessage(String cacheName, String indexId, String fileName,
                                                        byte[] data, long sequenceID, boolean isTCFile,
                                                        boolean isLast) {
    // The sequence ID is dropped here, though the host's message carries it.
    return new IndexSyncMessage(cacheName, indexId, fileName, data, isTCFile, isLast);
  }
}
