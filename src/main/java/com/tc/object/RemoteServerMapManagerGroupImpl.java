/*
 * Server map request manager over several server groups. It declares no fields, and its
 * constructor accepts the group ids, logger, message factory, session manager and shared local
 * cache manager without storing any of them.
 */
package com.tc.object;

import com.tc.logging.TCLogger;
import com.tc.net.OrderedGroupIDs;
import com.tc.object.msg.ServerMapMessageFactory;
import com.tc.object.servermap.localcache.L1ServerMapLocalCacheManager;
import com.tc.object.session.SessionManager;

/**
 * Server map request manager the client builder makes over the server groups; the host asks nothing of it
 * here.
 */
public class RemoteServerMapManagerGroupImpl implements RemoteServerMapManager {

  public RemoteServerMapManagerGroupImpl(final OrderedGroupIDs groupIDs, final TCLogger logger,
                                         final ServerMapMessageFactory smmFactory,
                                         final SessionManager sessionManager,
                                         final L1ServerMapLocalCacheManager globalLocalCacheManager) {
  }
}
