// Stand-in for the host's dump API: writes indented dump lines.
package com.tc.text;

public interface PrettyPrinter {

  PrettyPrinter print(Object o);

  PrettyPrinter println(Object o);

  PrettyPrinter indent();

  PrettyPrinter duplicateAndIndent();

  PrettyPrinter visit(Object o);

  void flush();
}
