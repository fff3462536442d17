// Stand-in for the host's HA coordinator: start() makes this server the active of its group, tells the state listeners and then starts the client listener; servers of the group that join are synced as passives.
package com.tc.l2.ha;

import com.tc.async.api.StageManager;
import com.tc.config.schema.setup.L2ConfigurationSetupManager;
import com.tc.l2.api.L2Coordinator;
import com.tc.l2.context.StateChangedEvent;
import com.tc.l2.objectserver.L2IndexStateManager;
import com.tc.l2.objectserver.L2ObjectStateManager;
import com.tc.l2.objectserver.L2PassiveSyncStateManager;
import com.tc.l2.objectserver.ServerTransactionFactory;
import com.tc.l2.state.StateChangeListener;
import com.tc.l2.state.StateManager;
import com.tc.logging.TCLogger;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.groups.GroupEventsListener;
import com.tc.net.groups.GroupManager;
import com.tc.net.groups.StripeIDStateManager;
import com.tc.object.msg.MessageRecycler;
import com.tc.object.persistence.api.PersistentMapStore;
import com.tc.objectserver.api.ObjectManager;
import com.tc.objectserver.gtx.ServerGlobalTransactionManager;
import com.tc.objectserver.impl.DistributedObjectServer;
import com.tc.objectserver.search.IndexHACoordinator;
import com.tc.objectserver.tx.ServerTransactionManager;
import com.tc.text.PrettyPrintable;
import com.tc.text.PrettyPrinter;
import com.tc.util.State;
import com.tc.util.sequence.DGCSequenceProvider;
import com.tc.util.sequence.SequenceGenerator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class L2HACoordinator implements L2Coordinator, GroupEventsListener, PrettyPrintable {

  private final TCLogger                  consoleLogger;
  private final DistributedObjectServer   server;
  private final L2PassiveSyncStateManager l2PassiveSyncStateManager;
  private final GroupID                   thisGroupID;
  private final StateManagerImpl          stateManager = new StateManagerImpl();

  /**
   * Most of these arguments are dropped in this stub. The host's coordinator uses them to run the
   * election among the group's servers and to sync passives. Here only the console logger, the
   * server, the passive sync manager and the group ID are kept, plus the registration for group
   * events.
   */
  public L2HACoordinator(TCLogger consoleLogger, DistributedObjectServer server, StageManager stageManager,
                         GroupManager groupCommsManager, PersistentMapStore persistentMapStore,
                         ObjectManager objectManager, IndexHACoordinator indexHACoordinator,
                         L2PassiveSyncStateManager l2PassiveSyncStateManager,
                         L2ObjectStateManager l2ObjectStateManager, L2IndexStateManager l2IndexStateManager,
                         ServerTransactionManager transactionManager, ServerGlobalTransactionManager gtxm,
                         WeightGeneratorFactory weightGeneratorFactory,
                         L2ConfigurationSetupManager configurationSetupManager, MessageRecycler recycler,
                         GroupID thisGroupID, StripeIDStateManager stripeIDStateManager,
                         ServerTransactionFactory serverTransactionFactory, DGCSequenceProvider dgcSequenceProvider,
                         SequenceGenerator indexSequenceGenerator) {
    this.consoleLogger = consoleLogger;
    this.server = server;
    this.l2PassiveSyncStateManager = l2PassiveSyncStateManager;
    this.thisGroupID = thisGroupID;
    groupCommsManager.registerForGroupEvents(this);
  }

  @Override
  public StateManager getStateManager() {
    return stateManager;
  }

  @Override
  public void start() {
    // No election is held in this stub, unlike the host's coordinator, whose start begins an
    // election that decides between active and passive. Here the server always moves straight to
    // ACTIVE_COORDINATOR.
    stateManager.moveTo(StateManager.ACTIVE_COORDINATOR);
    consoleLogger.info("Becoming " + StateManager.ACTIVE_COORDINATOR + " of " + thisGroupID);
    startL1Listener();
  }

  protected void startL1Listener() {
    server.startL1Listener();
  }

  public void registerForStateChangeEvents(StateChangeListener listener) {
    stateManager.registerForStateChangeEvents(listener);
  }

  @Override
  public void nodeJoined(NodeID nodeID) {
    if (stateManager.isActiveCoordinator()) l2PassiveSyncStateManager.addL2(nodeID, StateManager.PASSIVE_UNINTIALIZED);
  }

  @Override
  public void nodeLeft(NodeID nodeID) {
    l2PassiveSyncStateManager.removeL2(nodeID);
  }

  @Override
  public PrettyPrinter prettyPrint(PrettyPrinter out) {
    out.indent().print(L2HACoordinator.class.getSimpleName() + " " + thisGroupID + " " + stateManager.state).flush();
    return out;
  }

  private static class StateManagerImpl implements StateManager {
    private final List<StateChangeListener> listeners = new CopyOnWriteArrayList<StateChangeListener>();
    private volatile State                  state     = START_STATE;

    @Override
    public boolean isActiveCoordinator() {
      return state == ACTIVE_COORDINATOR;
    }

    @Override
    public void registerForStateChangeEvents(StateChangeListener listener) {
      listeners.add(listener);
    }

    void moveTo(State newState) {
      StateChangedEvent event = new StateChangedEvent(state, newState);
      state = newState;
      for (StateChangeListener listener : listeners) {
        listener.l2StateChanged(event);
      }
    }
  }
}
