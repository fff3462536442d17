/*
 * Checked failure of a DGC cycle across the groups, built from a message or a cause.
 */
package com.tc.objectserver.dgc.aa.impl;

/**
 * A DGC cycle across the groups could not go on.
 */
public class AADGCFailedException extends Exception {

  public AADGCFailedException(String message) {
    super(message);
  }

  public AADGCFailedException(Throwable cause) {
    super(cause);
  }
}
