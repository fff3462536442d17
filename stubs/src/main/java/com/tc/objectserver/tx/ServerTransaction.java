// Stand-in for the host's server-side transaction.
package com.tc.objectserver.tx;

import com.tc.object.tx.ServerTransactionID;

public interface ServerTransaction {

  ServerTransactionID getServerTransactionID();

  long[] getHighWaterMarks();
}
