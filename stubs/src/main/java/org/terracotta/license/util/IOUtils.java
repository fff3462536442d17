// Stand-in for the licence library's stream helper.
package org.terracotta.license.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

  public static void closeQuietly(Closeable c) {
    try {
      if (c != null) c.close();
    } catch (IOException e) {
      // quiet
    }
  }
}
