// Stand-in for the host's thread helpers.
package com.tc.util.concurrent;

public class ThreadUtil {

  /** Sleeps the whole time even when interrupted, then restores the interrupt. */
  public static void reallySleep(long millis) {
    long end = System.currentTimeMillis() + millis;
    boolean interrupted = false;
    for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
      try {
        Thread.sleep(left);
      } catch (InterruptedException e) {
        interrupted = true;
      }
    }
    if (interrupted) Thread.currentThread().interrupt();
  }
}
