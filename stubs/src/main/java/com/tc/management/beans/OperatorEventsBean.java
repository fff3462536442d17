// Stand-in for the host's management bean of operator events: each event logged to it goes out as a notification of the operator events type, carrying the event.
package com.tc.management.beans;

import com.tc.operatorevent.TerracottaOperatorEvent;

import java.util.concurrent.atomic.AtomicLong;

import javax.management.MBeanNotificationInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.StandardEmitterMBean;

public class OperatorEventsBean extends StandardEmitterMBean implements TerracottaOperatorEventsMBean {

  private static final String TYPE     = "terracotta operator event";

  private final AtomicLong    sequence = new AtomicLong();

  public OperatorEventsBean() throws NotCompliantMBeanException {
    super(TerracottaOperatorEventsMBean.class, new NotificationBroadcasterSupport(
        new MBeanNotificationInfo(new String[] { TYPE }, Notification.class.getName(), "operator events")));
  }

  @Override
  public void logOperatorEvent(TerracottaOperatorEvent event) {
    Notification notification = new Notification(TYPE, this, sequence.incrementAndGet(), event.getEventMessage());
    notification.setUserData(event);
    sendNotification(notification);
  }
}
