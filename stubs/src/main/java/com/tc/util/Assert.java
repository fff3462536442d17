// Stand-in for the host's assertion helper.
package com.tc.util;

public class Assert {

  public static void eval(boolean expr) {
    assertTrue(expr);
  }

  public static void assertTrue(boolean expr) {
    if (!expr) throw new AssertionError("Assertion failed");
  }

  public static void assertFalse(boolean expr) {
    assertTrue(!expr);
  }

  public static void assertNotNull(Object o) {
    assertTrue(o != null);
  }

  public static void assertNotNull(Object what, Object o) {
    if (o == null) throw new AssertionError(what);
  }

  public static void assertNull(Object o) {
    assertTrue(o == null);
  }

  public static void assertEquals(long expected, long actual) {
    if (expected != actual) throw new AssertionError("Expected <" + expected + "> but was <" + actual + ">");
  }

  public static void assertEquals(boolean expected, boolean actual) {
    if (expected != actual) throw new AssertionError("Expected <" + expected + "> but was <" + actual + ">");
  }
}
