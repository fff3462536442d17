// Stand-in for the host console's cluster thread dump: one dump per node, text once all are in.
package com.tc.admin;

import com.tc.admin.common.ApplicationContext;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ClusterThreadDumpEntry {

  private final Map<String, Future<String>> dumps = new LinkedHashMap<String, Future<String>>();
  private final Date                        time  = new Date();

  public ClusterThreadDumpEntry(ApplicationContext appContext) {
  }

  public void add(String nodeName, Future<String> dump) {
    dumps.put(nodeName, dump);
  }

  public String getText() {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, Future<String>> e : dumps.entrySet()) {
      String text;
      try {
        text = e.getValue().get(30, TimeUnit.SECONDS);
      } catch (Exception ex) {
        text = "(no dump: " + ex + ")";
      }
      sb.append("---------- ").append(e.getKey()).append(" ----------\n").append(text).append("\n");
    }
    return sb.toString();
  }

  public String toString() {
    return time.toString();
  }
}
