/*
 * Search request manager over several server groups. It holds no state, and its constructor
 * accepts the group ids, logger, message factory and session manager without storing any of them.
 */
package com.tc.object;

import com.tc.logging.TCLogger;
import com.tc.net.OrderedGroupIDs;
import com.tc.object.msg.SearchRequestMessageFactory;
import com.tc.object.session.SessionManager;

/**
 * Search request manager the client builder makes over the server groups; the host asks nothing of it here.
 */
public class RemoteSearchRequestManagerGroupImpl implements RemoteSearchRequestManager {

  public RemoteSearchRequestManagerGroupImpl(final OrderedGroupIDs groupIDs, final TCLogger logger,
                                             final SearchRequestMessageFactory srmFactory,
                                             final SessionManager sessionManager) {
  }
}
