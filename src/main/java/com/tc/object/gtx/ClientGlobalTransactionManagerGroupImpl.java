package com.tc.object.gtx;

import com.tc.net.OrderedGroupIDs;
import com.tc.object.tx.RemoteTransactionManager;

/**
 * Global transaction manager over several server groups.
 */
public class ClientGlobalTransactionManagerGroupImpl implements ClientGlobalTransactionManager {

  public ClientGlobalTransactionManagerGroupImpl(final OrderedGroupIDs groupIDs,
                                                 final RemoteTransactionManager remoteTxnMgr,
                                                 final PreTransactionFlushCallback preTransactionFlushCallback) {
  }
}
