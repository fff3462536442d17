// Stand-in for the search library: file helpers shared with the server.
package com.terracottatech.search;

import java.io.File;
import java.io.IOException;

public class Util {

  public static void ensureDirectory(File dir) throws IOException {
    if (!dir.isDirectory() && !dir.mkdirs()) { throw new IOException("Cannot create directory " + dir); }
  }

  // Letters, digits, '_' and '-' stay; any other char becomes '%' and four hex digits, so distinct
  // names never share a file.
  public static String sanitizeCacheName(String name) {
    StringBuilder sb = new StringBuilder();
    for (char c : name.toCharArray()) {
      if (Character.isLetterOrDigit(c) && c < 128 || c == '_' || c == '-') {
        sb.append(c);
      } else {
        sb.append(String.format("%%%04x", (int) c));
      }
    }
    return sb.toString();
  }
}
