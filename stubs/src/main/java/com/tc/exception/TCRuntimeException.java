// Stand-in for the host's unchecked exception.
package com.tc.exception;

public class TCRuntimeException extends RuntimeException {

  public TCRuntimeException(String message) {
    super(message);
  }

  public TCRuntimeException(Throwable cause) {
    super(cause);
  }

  public TCRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }
}
