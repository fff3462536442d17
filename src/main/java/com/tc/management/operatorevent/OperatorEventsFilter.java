/*
 * Accepts only JMX notifications whose type string equals the operator event type and rejects
 * every other type.
 */
package com.tc.management.operatorevent;

import java.io.Serializable;

import javax.management.Notification;
import javax.management.NotificationFilter;

class OperatorEventsFilter implements NotificationFilter, Serializable {

  @Override
  public boolean isNotificationEnabled(Notification notification) {
    return notification.getType().equals("terracotta operator event");
  }

}
