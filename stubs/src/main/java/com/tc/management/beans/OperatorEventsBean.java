// Stand-in for the host's management bean of operator events: each event logged to it goes out as an "operator event" notification carrying the event.
package com.tc.management.beans;

import com.tc.operatorevent.TerracottaOperatorEvent;

import java.util.concurrent.atomic.AtomicLong;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.StandardMBean;

public class OperatorEventsBean extends StandardMBean implements TerracottaOperatorEventsMBean, NotificationEmitter {

  private final NotificationBroadcasterSupport broadcaster = new NotificationBroadcasterSupport();
  private final AtomicLong                     sequence    = new AtomicLong();

  public OperatorEventsBean() throws NotCompliantMBeanException {
    super(TerracottaOperatorEventsMBean.class);
  }

  @Override
  public void logOperatorEvent(TerracottaOperatorEvent event) {
    Notification notification = new Notification("operator event", this, sequence.incrementAndGet(),
                                                 event.getEventMessage());
    notification.setUserData(event);
    broadcaster.sendNotification(notification);
  }

  @Override
  public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) {
    broadcaster.addNotificationListener(listener, filter, handback);
  }

  @Override
  public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
    broadcaster.removeNotificationListener(listener);
  }

  @Override
  public void removeNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
      throws ListenerNotFoundException {
    broadcaster.removeNotificationListener(listener, filter, handback);
  }

  @Override
  public MBeanNotificationInfo[] getNotificationInfo() {
    return new MBeanNotificationInfo[] { new MBeanNotificationInfo(new String[] { "operator event" },
                                                                   Notification.class.getName(), "operator events") };
  }
}
