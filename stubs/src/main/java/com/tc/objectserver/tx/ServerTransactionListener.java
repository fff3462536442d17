// Stand-in for the host's listener of server transaction events.
package com.tc.objectserver.tx;

import com.tc.object.tx.ServerTransactionID;
import com.tc.util.ObjectIDSet;

public interface ServerTransactionListener {

  void transactionApplied(ServerTransactionID stxID, ObjectIDSet newObjectsCreated);
}
