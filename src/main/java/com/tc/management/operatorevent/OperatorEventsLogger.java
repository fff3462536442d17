/*
 * Receives JMX notifications that carry operator events and passes each event payload to a
 * callback logger, which each listener instance creates once. It asserts the operator event type
 * on every notification, so it expects to sit behind a filter that passes only that type.
 */
package com.tc.management.operatorevent;

import com.tc.operatorevent.TerracottaOperatorEvent;
import com.tc.operatorevent.TerracottaOperatorEventCallbackLogger;
import com.tc.util.Assert;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * A listener for OperatorEvent notifications, logging them through the operator event callback logger.
 */
public class OperatorEventsLogger implements NotificationListener {
  
  private final TerracottaOperatorEventCallbackLogger callbackLogger;
  
  public OperatorEventsLogger() {
    this.callbackLogger = new TerracottaOperatorEventCallbackLogger();
  }

  @Override
  public void handleNotification(Notification notification, Object handback) {
    Assert.assertTrue("terracotta operator event".equals(notification.getType()));
    // The user data must be a TerracottaOperatorEvent, or the cast fails.
    TerracottaOperatorEvent operatorEvent = (TerracottaOperatorEvent) notification.getUserData();
    callbackLogger.logOperatorEvent(operatorEvent);
  }

}
