/*
 * Failure meaning a group wants the DGC cycle retried later.
 */
package com.tc.objectserver.dgc.aa.impl;

/**
 * A group asked for the DGC cycle to be started again later.
 */
public class AADGCRetryException extends AADGCFailedException {

  public AADGCRetryException(String message) {
    super(message);
  }
}
