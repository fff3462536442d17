// Stand-in for the host's names of management beans.
package com.tc.management.beans;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class MBeanNames {

  public static final ObjectName OPERATOR_EVENTS_PUBLIC;

  static {
    try {
      OPERATOR_EVENTS_PUBLIC = new ObjectName("com.tc:type=Operator Events,name=Operator Events Bean");
    } catch (MalformedObjectNameException e) {
      throw new IllegalStateException(e);
    }
  }
}
