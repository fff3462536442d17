// Stand-in for the host's written form of one transaction in a batch.
package com.tc.object.tx;

public interface TransactionBuffer {

  ClientTransaction getTransaction();
}
