// Stand-in for the host's handler of requests to drop a server from the group.
package com.tc.l2.ha;

import java.io.PrintWriter;
import java.io.StringWriter;

public class L2HAZapNodeRequestProcessor {

  public static String getErrorString(Throwable t) {
    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    return " Exception : " + sw;
  }
}
