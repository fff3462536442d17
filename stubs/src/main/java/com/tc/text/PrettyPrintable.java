// Stand-in for the host's dump API: something that prints itself into a dump.
package com.tc.text;

public interface PrettyPrintable {

  PrettyPrinter prettyPrint(PrettyPrinter out);
}
