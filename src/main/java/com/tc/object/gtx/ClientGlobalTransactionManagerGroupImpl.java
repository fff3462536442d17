/*
 * Global transaction manager over several server groups. It has no state, and its constructor
 * takes the group ids, remote transaction manager and pre-flush callback without keeping them.
 */
package com.tc.object.gtx;

import com.tc.net.OrderedGroupIDs;
import com.tc.object.tx.RemoteTransactionManager;

/**
 * Global transaction manager the client builder makes over the server groups; the host asks nothing of it
 * here.
 */
public class ClientGlobalTransactionManagerGroupImpl implements ClientGlobalTransactionManager {

  public ClientGlobalTransactionManagerGroupImpl(final OrderedGroupIDs groupIDs,
                                                 final RemoteTransactionManager remoteTxnMgr,
                                                 final PreTransactionFlushCallback preTransactionFlushCallback) {
  }
}
