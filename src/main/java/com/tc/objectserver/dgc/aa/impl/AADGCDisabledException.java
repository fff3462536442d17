/*
 * Failure raised when a group has DGC switched off; only the message is kept.
 */
package com.tc.objectserver.dgc.aa.impl;

/**
 * A group refused to start a DGC cycle because DGC is disabled there.
 */
public class AADGCDisabledException extends AADGCFailedException {

  public AADGCDisabledException(String message) {
    super(message);
  }
}
