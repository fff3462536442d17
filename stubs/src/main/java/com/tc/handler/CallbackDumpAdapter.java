// Stand-in for the host's dump callback: prints one part of the server into the dump log.
package com.tc.handler;

import com.tc.logging.TCLogging;
import com.tc.text.PrettyPrintable;
import com.tc.text.PrettyPrinterImpl;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CallbackDumpAdapter {

  private final PrettyPrintable dumpObject;

  public CallbackDumpAdapter(PrettyPrintable dumpObject) {
    this.dumpObject = dumpObject;
  }

  public void dumpToLogger() {
    StringWriter text = new StringWriter();
    PrintWriter writer = new PrintWriter(text);
    dumpObject.prettyPrint(new PrettyPrinterImpl(writer)).flush();
    TCLogging.getDumpLogger().info(text.toString());
  }
}
