package com.tc.object;

import com.tc.logging.TCLogger;
import com.tc.net.OrderedGroupIDs;
import com.tc.object.msg.SearchRequestMessageFactory;
import com.tc.object.session.SessionManager;

/**
 * Search requests over several server groups: a query goes to every group.
 */
public class RemoteSearchRequestManagerGroupImpl implements RemoteSearchRequestManager {

  public RemoteSearchRequestManagerGroupImpl(final OrderedGroupIDs groupIDs, final TCLogger logger,
                                             final SearchRequestMessageFactory srmFactory,
                                             final SessionManager sessionManager) {
  }
}
