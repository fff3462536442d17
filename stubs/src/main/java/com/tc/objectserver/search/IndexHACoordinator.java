// Stand-in for the host's search index coordinator across the server's HA states.
package com.tc.objectserver.search;

import com.tc.l2.state.StateChangeListener;

import java.io.IOException;
import java.io.InputStream;

public interface IndexHACoordinator extends IndexManager, StateChangeListener {

  void applyTempJournalsAndSwitch() throws IOException;

  void applyIndexSync(String cacheName, String indexId, String fileName, byte[] fileData, boolean isTCFile,
                      boolean isLast);

  void doSyncPrepare();

  @Override
  InputStream getIndexFile(String cacheName, String indexId, String fileName);
}
