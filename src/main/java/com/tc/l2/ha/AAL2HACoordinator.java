/*
 * Holds back the start of the L1 listener on an active coordinator group until the StripeID map
 * has been transferred. startL1Listener and notifyStripeIDMapReady may run in either order, and
 * the listener is started only once. If startL1Listener comes first, isPending records a pending
 * start and skips it; notifyStripeIDMapReady then marks the map ready, and isResume clears the
 * flag and starts the listener. If the map is ready first, isResume finds nothing pending, and a
 * later startL1Listener goes straight through. Groups that are not the active coordinator never
 * wait.
 */
package com.tc.l2.ha;

import com.tc.async.api.StageManager;
import com.tc.config.schema.setup.L2ConfigurationSetupManager;
import com.tc.l2.objectserver.L2IndexStateManager;
import com.tc.l2.objectserver.L2ObjectStateManager;
import com.tc.l2.objectserver.L2PassiveSyncStateManager;
import com.tc.l2.objectserver.ServerTransactionFactory;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.GroupID;
import com.tc.net.StripeID;
import com.tc.net.groups.GroupManager;
import com.tc.net.groups.StripeIDEventListener;
import com.tc.net.groups.StripeIDStateManager;
import com.tc.object.msg.MessageRecycler;
import com.tc.object.persistence.api.PersistentMapStore;
import com.tc.objectserver.api.ObjectManager;
import com.tc.objectserver.gtx.ServerGlobalTransactionManager;
import com.tc.objectserver.impl.DistributedObjectServer;
import com.tc.objectserver.search.IndexHACoordinator;
import com.tc.objectserver.tx.ServerTransactionManager;
import com.tc.text.PrettyPrinter;
import com.tc.util.sequence.DGCSequenceProvider;
import com.tc.util.sequence.SequenceGenerator;

public class AAL2HACoordinator extends L2HACoordinator implements StripeIDEventListener {
  private static final TCLogger logger = TCLogging.getLogger(AAL2HACoordinator.class);
  private final boolean         isActiveCoordinatorGroup;

  /**
   * This field is volatile because the notification thread writes it outside the lock, while
   * isPending reads it.
   */
  private volatile boolean           isStripeIDMapReady = false; // StripeIDMap transfer complete
  /**
   * This flag is read and written only inside the synchronized methods isPending and isResume.
   */
  private boolean                    isEventPending   = false;

  public AAL2HACoordinator(TCLogger consoleLogger, DistributedObjectServer server, StageManager stageManager, GroupManager groupCommsManager,
                           PersistentMapStore persistentMapStore, ObjectManager objectManager,
                           IndexHACoordinator indexHACoordinator,
                           L2PassiveSyncStateManager l2PassiveSyncStateManager,
                           L2ObjectStateManager l2ObjectStateManager,
                           L2IndexStateManager l2IndexStateManager,
                           ServerTransactionManager transactionManager, ServerGlobalTransactionManager gtxm,
                           WeightGeneratorFactory weightGeneratorFactory,
                           L2ConfigurationSetupManager configurationSetupManager,
                           MessageRecycler recycler, GroupID thisGroupID, StripeIDStateManager stripeIDStateManager,
                           boolean isActiveCoordinatorGroup, ServerTransactionFactory serverTransactionFactory,
                           DGCSequenceProvider dgcSequenceProvider, SequenceGenerator indexSequenceGenerator) {
    super(consoleLogger, server, stageManager, groupCommsManager,
          persistentMapStore, objectManager, indexHACoordinator, l2PassiveSyncStateManager,
          l2ObjectStateManager, l2IndexStateManager, transactionManager, gtxm,
          weightGeneratorFactory, configurationSetupManager, recycler, thisGroupID, stripeIDStateManager,
          serverTransactionFactory, dgcSequenceProvider, indexSequenceGenerator);
    this.isActiveCoordinatorGroup = isActiveCoordinatorGroup;
  }

  @Override
  protected void startL1Listener() {
    if (!isPending()) {
      super.startL1Listener();
    }
  }

  private synchronized boolean isPending() {
    // The flag is only ever set here, never cleared, so once it is set it stays true until
    // isResume consumes it.
    if (isActiveCoordinatorGroup && !isStripeIDMapReady) {
      logger.info("Delay L1 listener until StripeIDMap ready.");
      isEventPending = true;
    }
    return isEventPending;
  }
  
  @Override
  public void notifyStripeIDMapReady() {
    // The ready flag is set before isResume, so a startL1Listener call that comes after this point
    // is no longer deferred.
    isStripeIDMapReady = true;
    if (isResume()) {
      logger.info("Resume L1 Listener");
      super.startL1Listener();
    }
  }

  private synchronized boolean isResume() {
    // Reading and clearing the flag under one lock lets only one notification resume a deferred
    // start.
    boolean resume = isEventPending;
    isEventPending = false;
    return resume;
  }

  @Override
  public void notifyStripeIDCreated(StripeID stripeID) {
    // nop
  }
  
  @Override
  public PrettyPrinter prettyPrint(PrettyPrinter out) {
    out.indent().print(AAL2HACoordinator.class.getSimpleName()).flush();
    out.indent().print("isStripeIDMapReady:" + isStripeIDMapReady).flush();
    // The coordinator's own lines are printed before the parent class's state.
    return super.prettyPrint(out);
  }
}
