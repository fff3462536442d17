/*
 * Event handler for the DGC message stage. It reads the type of each incoming DGC message and
 * calls the matching collector manager method with the cycle id. For phase requests it also passes
 * the message id and sending group, so the answer can go back to the sender.
 */
package com.tc.objectserver.dgc.aa.handler;

import com.tc.async.api.AbstractEventHandler;
import com.tc.async.api.EventContext;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.objectserver.dgc.aa.api.ServerGarbageCollectorManager;
import com.tc.objectserver.dgc.aa.msg.AADGCMessage;

/**
 * Hands each DGC request that reaches this group to the group's collector manager.
 */
public class AADGCMessageEventHandler extends AbstractEventHandler {

  private static final TCLogger               logger = TCLogging.getLogger(AADGCMessageEventHandler.class);

  private final ServerGarbageCollectorManager manager;

  public AADGCMessageEventHandler(ServerGarbageCollectorManager manager) {
    this.manager = manager;
  }

  public void handleEvent(EventContext context) {
    // The stage must deliver only AADGCMessage events; any other context fails with
    // ClassCastException.
    AADGCMessage msg = (AADGCMessage) context;
    switch (msg.getType()) {
      case AADGCMessage.INIT_REQUEST:
        // Only the init request carries the inline cleanup flag.
        manager.init(msg.getGarbageCollectionID(), msg.getMessageID(), msg.getGroupFrom(), msg.isInlineCleanup());
        break;
      case AADGCMessage.COLLECT_REQUEST:
        manager.collect(msg.getGarbageCollectionID(), msg.getMessageID(), msg.getGroupFrom());
        break;
      case AADGCMessage.RESCUE1_REQUEST:
        manager.rescue1(msg.getGarbageCollectionID(), msg.getMessageID(), msg.getGroupFrom());
        break;
      case AADGCMessage.PAUSE_REQUEST:
        manager.pause(msg.getGarbageCollectionID(), msg.getMessageID(), msg.getGroupFrom());
        break;
      case AADGCMessage.RESCUE2_REQUEST:
        manager.rescue2(msg.getGarbageCollectionID(), msg.getMessageID(), msg.getGroupFrom());
        break;
      case AADGCMessage.DELETE_REQUEST:
        manager.deleteGarbage(msg.getGarbageCollectionID(), msg.getMessageID(), msg.getGroupFrom());
        break;
      case AADGCMessage.GARBAGE_COUNT_REQUEST:
        manager.sendCurrentGarbageCount(msg.getGarbageCollectionID(), msg.getMessageID(), msg.getGroupFrom());
        break;
      // Cancel and object-collect messages pass no message id or sender, so the manager gets
      // nothing to reply to.
      case AADGCMessage.CANCEL_CYCLE:
        manager.cancelGCCycle(msg.getGarbageCollectionID());
        break;
      case AADGCMessage.OBJECT_COLLECT_REQUEST:
        // These ids are objects owned here that another group's traversal reached and sent over.
        manager.incomingRequest(msg.getGarbageCollectionID(), msg.getObjectIDs());
        break;
      default:
        // Unknown types are logged and dropped without throwing.
        logger.warn("Ignoring a DGC message no request is waiting for : " + msg);
    }
  }
}
