/*
 * Stage handler that passes a watermark message's group, node and high-water mark to the AA
 * transaction manager.
 */
package com.tc.objectserver.handler;

import com.tc.async.api.AbstractEventHandler;
import com.tc.async.api.EventContext;
import com.tc.l2.msg.AATransactionWaterMarkMessage;
import com.tc.objectserver.tx.AATransactionManager;

/**
 * Applies a watermark received from another group.
 */
public class AATransactionWatermarkReceiveHandler extends AbstractEventHandler {

  private final AATransactionManager aaTransactionManager;

  public AATransactionWatermarkReceiveHandler(AATransactionManager aaTransactionManager) {
    this.aaTransactionManager = aaTransactionManager;
  }

  public void handleEvent(EventContext context) {
    // The message is itself the event context. Any other context type throws ClassCastException.
    AATransactionWaterMarkMessage msg = (AATransactionWaterMarkMessage) context;
    aaTransactionManager.updateHighWaterMark(msg.getGroupID(), msg.getNodeID(), msg.getHighWaterMark());
  }

}
