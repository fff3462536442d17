/*
 * Passes each group's delete-complete report, made of its cycle id and deleted count, to the
 * cross-group publisher. The publisher fires the completed event after the last group reports.
 */
package com.tc.objectserver.dgc.aa.handler;

import com.tc.async.api.AbstractEventHandler;
import com.tc.async.api.EventContext;
import com.tc.objectserver.dgc.aa.impl.AAGarbageCollectionInfoPublisherImpl;
import com.tc.objectserver.dgc.aa.msg.DeleteCompleteMessage;

/**
 * Reports each group's deletes to the publisher of the cycles across all groups.
 */
public class DeleteCompleteMessageEventHandler extends AbstractEventHandler {

  private final AAGarbageCollectionInfoPublisherImpl publisher;

  public DeleteCompleteMessageEventHandler(AAGarbageCollectionInfoPublisherImpl publisher) {
    this.publisher = publisher;
  }

  public void handleEvent(EventContext context) {
    // The stage must feed only DeleteCompleteMessage events.
    DeleteCompleteMessage msg = (DeleteCompleteMessage) context;
    publisher.deleteCompleted(msg.getGarbageCollectionID(), msg.getDeletedCount());
  }
}
