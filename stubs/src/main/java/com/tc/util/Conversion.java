// Stand-in for the host's conversions: byte counts as short sizes.
package com.tc.util;

public class Conversion {

  private static final String UNITS = "kmgtpe";

  public static String memoryBytesAsSize(long bytes) {
    if (bytes < 1024) { return bytes + "b"; }
    int unit = -1;
    double size = bytes;
    while (size >= 1024 && unit < UNITS.length() - 1) {
      size /= 1024;
      unit++;
    }
    return String.format("%.2f%c", size, UNITS.charAt(unit));
  }
}
