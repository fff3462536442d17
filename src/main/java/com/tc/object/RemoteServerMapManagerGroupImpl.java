package com.tc.object;

import com.tc.logging.TCLogger;
import com.tc.net.OrderedGroupIDs;
import com.tc.object.msg.ServerMapMessageFactory;
import com.tc.object.servermap.localcache.L1ServerMapLocalCacheManager;
import com.tc.object.session.SessionManager;

/**
 * Server map requests over several server groups: each map is asked from its owning group.
 */
public class RemoteServerMapManagerGroupImpl implements RemoteServerMapManager {

  public RemoteServerMapManagerGroupImpl(final OrderedGroupIDs groupIDs, final TCLogger logger,
                                         final ServerMapMessageFactory smmFactory,
                                         final SessionManager sessionManager,
                                         final L1ServerMapLocalCacheManager globalLocalCacheManager) {
  }
}
