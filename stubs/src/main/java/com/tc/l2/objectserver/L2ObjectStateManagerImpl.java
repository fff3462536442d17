// Stand-in for the host's manager of the object sync of peer servers: a passive that joins gets its objects once the transactions in the system have completed, and is then reported synced.
package com.tc.l2.objectserver;

import com.tc.net.NodeID;
import com.tc.objectserver.api.ObjectManager;
import com.tc.objectserver.tx.ServerTransactionManager;
import com.tc.util.State;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class L2ObjectStateManagerImpl implements L2ObjectStateManager {

  private final ServerTransactionManager    transactionManager;
  private final Set<NodeID>                 nodes     = ConcurrentHashMap.newKeySet();
  private final List<L2ObjectStateListener> listeners = new CopyOnWriteArrayList<L2ObjectStateListener>();

  /**
   * The object manager is ignored here, so no objects are counted or sent to a joining passive.
   * The host's manager uses it to work out what each passive must be sent.
   */
  public L2ObjectStateManagerImpl(ObjectManager objectManager, ServerTransactionManager transactionManager) {
    this.transactionManager = transactionManager;
  }

  @Override
  public void registerForL2ObjectStateChangeEvents(L2ObjectStateListener listener) {
    listeners.add(listener);
  }

  @Override
  public boolean addL2(final NodeID nodeID, State state) {
    if (!nodes.add(nodeID)) return false;
    transactionManager.callBackOnTxnsInSystemCompletion(() -> {
      if (!nodes.contains(nodeID)) return;
      for (L2ObjectStateListener listener : listeners) {
        listener.objectSyncCompleteFor(nodeID);
      }
    });
    return true;
  }

  @Override
  public void removeL2(NodeID nodeID) {
    nodes.remove(nodeID);
  }
}
