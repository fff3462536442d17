package com.tc.management.operatorevent;

import static org.junit.Assert.assertEquals;

import com.tc.operatorevent.TerracottaOperatorEvent;
import com.tc.operatorevent.TerracottaOperatorEventCallbackLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.management.MBeanNotificationInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import org.junit.Test;

public class OperatorEventsRegistrationListenerTest {

  public interface EventsMBean {
    //
  }

  public static class Events extends NotificationBroadcasterSupport implements EventsMBean {
    Events() {
      super(new MBeanNotificationInfo(new String[] { "terracotta operator event" }, Notification.class.getName(),
                                      "operator events"));
    }
  }

  @Test
  public void operatorEventsOfMBeansRegisteredLaterAreLoggedOnce() throws Exception {
    final List<String> logged = new ArrayList<String>();
    Logger log = Logger.getLogger(TerracottaOperatorEventCallbackLogger.class.getName());
    Handler handler = new Handler() {
      @Override
      public void publish(LogRecord record) {
        logged.add(record.getMessage());
      }

      @Override
      public void flush() {
        //
      }

      @Override
      public void close() {
        //
      }
    };
    log.addHandler(handler);
    try {
      MBeanServer mbs = MBeanServerFactory.newMBeanServer();
      mbs.addNotificationListener(new ObjectName("JMImplementation:type=MBeanServerDelegate"),
                                  new OperatorEventsRegistrationListener(mbs), null, null);
      Events events = new Events();
      mbs.registerMBean(events, new ObjectName("test:type=OperatorEvents,node=client1"));

      Notification event = new Notification("terracotta operator event", "client1", 1);
      event.setUserData(new TerracottaOperatorEvent("disk almost full"));
      events.sendNotification(event);
      Notification other = new Notification("some other event", "client1", 2);
      other.setUserData(new TerracottaOperatorEvent("not an operator event"));
      events.sendNotification(other);

      assertEquals(1, logged.size());
      assertEquals("disk almost full", logged.get(0));
    } finally {
      log.removeHandler(handler);
    }
  }
}
