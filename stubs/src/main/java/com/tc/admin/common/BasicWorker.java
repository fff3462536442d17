// Stand-in for the host console's worker: runs the call, then finished() on the event thread.
package com.tc.admin.common;

import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

public class BasicWorker<T> implements Runnable {

  private final Callable<T> callable;
  private T                 result;
  private Exception         exception;

  public BasicWorker(Callable<T> callable) {
    this.callable = callable;
  }

  public void run() {
    try {
      result = callable.call();
    } catch (Exception e) {
      exception = e;
    }
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        finished();
      }
    });
  }

  protected void finished() {
  }

  public Exception getException() {
    return exception;
  }

  public T getResult() {
    return result;
  }
}
