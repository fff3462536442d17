/*
 * Client lock manager over several server groups. It declares no fields or methods of its own. The
 * constructor accepts the logger, client id provider, group ids, lock distribution strategy,
 * session and thread managers, lock message factory, global transaction manager, configuration and
 * stat manager, and keeps none of them.
 */
package com.tc.object.locks;

import com.tc.logging.ClientIDLogger;
import com.tc.management.ClientLockStatManager;
import com.tc.net.OrderedGroupIDs;
import com.tc.object.ClientIDProvider;
import com.tc.object.gtx.ClientGlobalTransactionManager;
import com.tc.object.msg.LockRequestMessageFactory;
import com.tc.object.session.SessionManager;
import com.tc.util.runtime.ThreadIDManager;

/**
 * Lock manager the client builder makes over the server groups and the lock distribution strategy; the
 * host asks nothing of it here.
 */
public class ClientLockManagerGroupImpl implements ClientLockManager {

  public ClientLockManagerGroupImpl(final ClientIDLogger logger, final ClientIDProvider cidProvider,
                                    final OrderedGroupIDs groupIDs,
                                    final EnterpriseLockDistributionStrategy strategy,
                                    final SessionManager sessionManager, final ThreadIDManager threadManager,
                                    final LockRequestMessageFactory lockRequestMessageFactory,
                                    final ClientGlobalTransactionManager globalTxManager,
                                    final ClientLockManagerConfig config, final ClientLockStatManager statManager) {
  }
}
