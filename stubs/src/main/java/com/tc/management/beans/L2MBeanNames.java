// Stand-in for the host's names of the server's management beans.
package com.tc.management.beans;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class L2MBeanNames {

  public static final ObjectName TC_SERVER_INFO        = name("com.tc:type=Server,name=Server Info");
  public static final ObjectName ENTERPRISE_TC_SERVER  = name("com.tc:type=Server,name=Enterprise Server");
  public static final ObjectName DSO                   = name("com.tc:type=Server,name=DSO");
  public static final ObjectName LOCAL_DGC_STATS       = name("com.tc:type=Server,name=Local DGC Stats");

  private static ObjectName name(String name) {
    try {
      return new ObjectName(name);
    } catch (MalformedObjectNameException e) {
      throw new IllegalStateException(e);
    }
  }
}
