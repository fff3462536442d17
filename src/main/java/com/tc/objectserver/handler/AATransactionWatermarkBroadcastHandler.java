/*
 * Dispatches on the context type to the AA transaction manager, which does the actual sending.
 */
package com.tc.objectserver.handler;

import com.tc.async.api.AbstractEventHandler;
import com.tc.async.api.EventContext;
import com.tc.objectserver.context.AATransactionWaterMarkNotifyBroadcastContext;
import com.tc.objectserver.context.AATransactionWaterMarkNotifyContext;
import com.tc.objectserver.tx.AATransactionManager;

/**
 * Sends this group's watermarks: to all groups for a broadcast context, to one group for a notify context.
 */
public class AATransactionWatermarkBroadcastHandler extends AbstractEventHandler {

  private final AATransactionManager aaTransactionManager;

  public AATransactionWatermarkBroadcastHandler(AATransactionManager aaTransactionManager) {
    this.aaTransactionManager = aaTransactionManager;
  }

  public void handleEvent(EventContext context) {
    // Any context that is not a broadcast is cast to the notify type, so a third context type
    // throws ClassCastException.
    if (context instanceof AATransactionWaterMarkNotifyBroadcastContext) {
      // A broadcast uses only the node id. A notify names both the target group and the client.
      aaTransactionManager.broadcastWatermarkFor(((AATransactionWaterMarkNotifyBroadcastContext) context).getNodeID());
    } else {
      AATransactionWaterMarkNotifyContext notify = (AATransactionWaterMarkNotifyContext) context;
      aaTransactionManager.notifyWatermarkFor(notify.getGroupID(), notify.getClientID());
    }
  }

}
