/*
 * Reacts only to registration notifications from the MBean server. It probes each new bean's
 * declared notification types with the same filter later used on its events, and attaches a fresh
 * logger to each bean that matches.
 */
package com.tc.management.operatorevent;

import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;

import javax.management.MBeanNotificationInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerNotification;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 * Listens to the MBean server delegate: each MBean that registers and emits operator events gets an
 * OperatorEventsLogger, so operator events of the clients are logged on the server.
 */
public class OperatorEventsRegistrationListener implements NotificationListener {

  private static final TCLogger     logger = TCLogging.getLogger(OperatorEventsRegistrationListener.class);

  private final MBeanServer         mBeanServer;
  private final OperatorEventsFilter filter = new OperatorEventsFilter();

  public OperatorEventsRegistrationListener(MBeanServer mBeanServer) {
    this.mBeanServer = mBeanServer;
  }

  @Override
  public void handleNotification(Notification notification, Object handback) {
    if (!MBeanServerNotification.REGISTRATION_NOTIFICATION.equals(notification.getType())) { return; }
    ObjectName name = ((MBeanServerNotification) notification).getMBeanName();
    try {
      if (emitsOperatorEvents(name)) {
        mBeanServer.addNotificationListener(name, new OperatorEventsLogger(), filter, null);
      }
    } catch (Exception e) {
      // Failures, such as a bean that unregisters before it is probed, are logged as warnings and
      // never thrown back to the notifying MBean server.
      logger.warn("Unable to listen to operator events of " + name, e);
    }
  }

  private boolean emitsOperatorEvents(ObjectName name) throws Exception {
    for (MBeanNotificationInfo info : mBeanServer.getMBeanInfo(name).getNotifications()) {
      for (String type : info.getNotifTypes()) {
        // Each declared type is wrapped in a probe notification with sequence 0, so the filter
        // judges the type alone. The first enabled type answers true; a bean that declares no
        // types yields false.
        if (filter.isNotificationEnabled(new Notification(type, name, 0))) { return true; }
      }
    }
    return false;
  }

}
