// Stand-in for the host's object request manager: a lookup goes on to the managed-object request stage.
package com.tc.objectserver.impl;

import com.tc.async.api.Sink;
import com.tc.object.ObjectRequestServerContext;
import com.tc.object.net.DSOChannelManager;
import com.tc.objectserver.api.ObjectManager;
import com.tc.objectserver.api.ObjectRequestManager;
import com.tc.objectserver.l1.api.ClientStateManager;
import com.tc.objectserver.mgmt.ObjectStatsRecorder;

public class ObjectRequestManagerImpl implements ObjectRequestManager {

  private final Sink objectRequestSink;

  /**
   * Everything but objectRequestSink is ignored here, where the host's manager uses these to look
   * up and answer the requests.
   */
  public ObjectRequestManagerImpl(ObjectManager objectManager, DSOChannelManager channelManager,
                                  ClientStateManager clientStateMgr, Sink objectRequestSink,
                                  Sink respondObjectRequestSink, ObjectStatsRecorder statsRecorder) {
    this.objectRequestSink = objectRequestSink;
  }

  @Override
  public void requestObjects(ObjectRequestServerContext requestContext) {
    objectRequestSink.add(requestContext);
  }
}
