// Stand-in for the host's thread dump: the stacks of all live threads.
package com.tc.util.runtime;

import java.util.Map;

public class ThreadDumpUtil {

  public static String getThreadDump() {
    StringBuilder dump = new StringBuilder();
    for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
      dump.append('"').append(e.getKey().getName()).append("\"\n");
      for (StackTraceElement frame : e.getValue()) {
        dump.append("\tat ").append(frame).append('\n');
      }
    }
    return dump.toString();
  }
}
