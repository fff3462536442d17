// Stand-in for the host's dump writer: indents two spaces per level over a PrintWriter.
package com.tc.text;

import java.io.PrintWriter;

public class PrettyPrinterImpl implements PrettyPrinter {

  private final PrintWriter out;
  private final String      prefix;

  public PrettyPrinterImpl(PrintWriter out) {
    this(out, "");
  }

  private PrettyPrinterImpl(PrintWriter out, String prefix) {
    this.out = out;
    this.prefix = prefix;
  }

  @Override
  public PrettyPrinter print(Object o) {
    out.print(o);
    return this;
  }

  @Override
  public PrettyPrinter println(Object o) {
    out.println(o);
    return this;
  }

  @Override
  public PrettyPrinter indent() {
    out.print(prefix + "  ");
    return this;
  }

  @Override
  public PrettyPrinter duplicateAndIndent() {
    return new PrettyPrinterImpl(out, prefix + "  ");
  }

  @Override
  public PrettyPrinter visit(Object o) {
    if (o instanceof PrettyPrintable) {
      ((PrettyPrintable) o).prettyPrint(this);
    } else {
      print(o);
    }
    return this;
  }

  @Override
  public void flush() {
    out.flush();
  }
}
