/*
 * Remote object manager for several server groups. It holds no state, and its constructor accepts
 * the group ids, coordinator group, logger, both message factories, fault count and session
 * manager without storing any of them.
 */
package com.tc.object;

import com.tc.logging.TCLogger;
import com.tc.net.GroupID;
import com.tc.net.OrderedGroupIDs;
import com.tc.object.msg.RequestManagedObjectMessageFactory;
import com.tc.object.msg.RequestRootMessageFactory;
import com.tc.object.session.SessionManager;

/**
 * Remote object manager the client builder makes over the server groups; the host asks nothing of it here.
 */
public class RemoteObjectManagerGroupImpl implements RemoteObjectManager {

  public RemoteObjectManagerGroupImpl(final OrderedGroupIDs groupIDs, final GroupID coordinator,
                                      final TCLogger logger, final RequestRootMessageFactory rrmFactory,
                                      final RequestManagedObjectMessageFactory rmomFactory, final int faultCount,
                                      final SessionManager sessionManager) {
  }
}
