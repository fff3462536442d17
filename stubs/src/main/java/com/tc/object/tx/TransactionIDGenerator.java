// Stand-in for the host's source of transaction ids.
package com.tc.object.tx;

import java.util.concurrent.atomic.AtomicLong;

public class TransactionIDGenerator {

  private final AtomicLong next = new AtomicLong();

  public TransactionID nextTransactionID() {
    return new TransactionID(next.incrementAndGet());
  }
}
