/*
 * Drives one distributed DGC cycle from the coordinating side as a fixed phase sequence: init,
 * collect, rescue1, pause, rescue2, deleteGarbage. Each phase fails unless the cluster is flagged
 * connected and GCState holds the previous phase's completion state. It broadcasts a request
 * through the broadcaster and requires every group to reply with the expected type. Collect and
 * the rescues also wait on a ticker token and then sum the groups' current candidate counts.
 * cancelCycle marks the state canceled and cancels the cycle's ticker, after which any later phase
 * transition fails. initializeContext must run before startInlineDGCCleanupIfRequired or
 * isAllActiveServersUp.
 */
package com.tc.objectserver.dgc.aa.impl;

import com.tc.async.api.ConfigurationContext;
import com.tc.async.api.PostInit;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.GroupID;
import com.tc.net.OrderedGroupIDs;
import com.tc.net.groups.ActiveServerIDManager;
import com.tc.net.groups.GroupException;
import com.tc.net.groups.GroupResponse;
import com.tc.objectserver.api.GarbageCollectionManager;
import com.tc.objectserver.core.api.EnterpriseServerConfigurationContext;
import com.tc.objectserver.core.impl.GarbageCollectionID;
import com.tc.objectserver.dgc.aa.api.RemoteGarbageCollectorManager;
import com.tc.objectserver.dgc.aa.msg.AADGCMessage;
import com.tc.objectserver.dgc.aa.msg.GarbageCollectionMessageFactory;
import com.tc.util.State;
import com.tc.util.tickertoken.EnterpriseTickerToken;
import com.tc.util.tickertoken.TickerTokenHandle;
import com.tc.util.tickertoken.TickerTokenManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RemoteGarbageCollectorManagerImpl implements RemoteGarbageCollectorManager, PostInit {

  private static final TCLogger                      logger = TCLogging.getLogger(RemoteGarbageCollectorManager.class);

  private final GroupID                              thisGroupID;
  private final GroupID                              activeCoordinatorGroupID;
  private final GarbageCollectionMessageFactory      garbageCollectionMessageFactory;
  /**
   * GCState locks itself, so cancelCycle, which does not take this object's lock, can change it
   * while a synchronized phase is blocked inside a broadcast or ticker wait.
   */
  private final GCState                              state  = new GCState();
  private final TickerTokenManager                   tickerManager;
  /**
   * Starts false, so every phase fails and inline cleanup is deferred until
   * setClusterConnected(true).
   */
  private final AtomicBoolean                        isClusterConnected = new AtomicBoolean(false);
  private final OrderedGroupIDs                      orderedGroupIDs;
  private final Class                                tickerTokenClass;
  private final AADGCMessageBroadcaster              aaBroadcaster;
  private ActiveServerIDManager                      activeServerIDManager;
  private GarbageCollectionManager                          garbageCollectionManager;

  public RemoteGarbageCollectorManagerImpl(final GroupID thisGroupID, GroupID activeCoordinatorGroupID,
                                           OrderedGroupIDs orderedGroupIDs, AADGCMessageBroadcaster aaBroadcaster,
                                           GarbageCollectionMessageFactory garbageCollectionMessageFactory, TickerTokenManager tickerManager) {
    this(thisGroupID, activeCoordinatorGroupID, orderedGroupIDs, aaBroadcaster, garbageCollectionMessageFactory,
        tickerManager, EnterpriseTickerToken.class);
  }

  /**
   * Package-private so the ticker token class can be chosen; the public constructor passes
   * EnterpriseTickerToken.class.
   */
  RemoteGarbageCollectorManagerImpl(final GroupID thisGroupID, GroupID activeCoordinatorGroupID,
                                           OrderedGroupIDs orderedGroupIDs, AADGCMessageBroadcaster aaBroadcaster,
                                           GarbageCollectionMessageFactory garbageCollectionMessageFactory, TickerTokenManager tickerManager,
                                           Class tickerTokenClass) {
    this.thisGroupID = thisGroupID;
    this.activeCoordinatorGroupID = activeCoordinatorGroupID;
    this.orderedGroupIDs = orderedGroupIDs;
    this.aaBroadcaster = aaBroadcaster;
    this.garbageCollectionMessageFactory = garbageCollectionMessageFactory;
    this.tickerManager = tickerManager;
    this.tickerTokenClass = tickerTokenClass;
  }

  GCState getGCState() {
    return this.state;
  }

  public void initializeContext(ConfigurationContext context) {
    EnterpriseServerConfigurationContext escc = (EnterpriseServerConfigurationContext) context;
    this.activeServerIDManager = escc.getActiveServerIDManager();
    this.garbageCollectionManager = escc.getGarbageCollectionManager();
  }

  /**
   * Returns without scheduling while the cluster is not connected; once it is connected, only the
   * coordinator group schedules inline cleanup.
   */
  public synchronized void startInlineDGCCleanupIfRequired() {
    if (!this.isClusterConnected.get()) {
      logger.info("Cluster is not yet ready. Holding off on inline dgc cleanup until all stripes are connected.");
      return;
    }
    if (thisGroupID.equals(activeCoordinatorGroupID)) {
      logger.info("Starting inline dgc cleanup.");
      garbageCollectionManager.scheduleInlineCleanupIfNecessary();
    }
  }

  public synchronized int init(GarbageCollectionID id, boolean inlineCleanup) throws AADGCFailedException {
    if (!this.isClusterConnected.get()) { throw new AADGCFailedException("Cluster is not in connected state"); }
    // Accepts BEGIN or CANCELED and resets to BEGIN, so a new cycle may follow either a completed
    // delete or a cancel; any other state throws.
    state.beginInit();
    // Send message to all groups that DGC has started.
    AADGCMessage dgcMessage = this.garbageCollectionMessageFactory.createInitRequestMessage(thisGroupID, id,
        inlineCleanup);
    GroupResponse response = sendAllAndWaitForResponse(dgcMessage);
    validateResponse(response, AADGCMessage.INIT_RESPONSE);
    // Totals each group's candidate count, e.g. three groups reporting 10, 0 and 5 give 15.
    int initialGCCandidates = 0;
    List<AADGCMessage> responses = (List<AADGCMessage>) response.getResponses();
    for (AADGCMessage initResponse : responses) {
      initialGCCandidates += initResponse.getCurrentGCCandidates();
    }
    // Throws if a cancel landed while the init broadcast was in flight.
    state.moveTo(GCState.INIT_COMPLETED);
    return initialGCCandidates;
  }

  public synchronized int collect(GarbageCollectionID id) throws AADGCFailedException {
    if (!this.isClusterConnected.get()) { throw new AADGCFailedException("Cluster is not in connected state"); }
    state.assertState(GCState.INIT_COMPLETED);
    AADGCMessage dgcMessage = this.garbageCollectionMessageFactory.createCollectRequestMessage(thisGroupID, id);
    GroupResponse response = sendAllAndWaitForResponse(dgcMessage);
    validateResponse(response, AADGCMessage.COLLECT_RESPONSE);
    // After every group has acknowledged the request, waits for this cycle's ticker token to
    // complete before the state moves; returns at once if the cycle is already canceled.
    waitForCompletion(id);
    state.moveTo(GCState.COLLECT_COMPLETED);
    // The count is gathered with a separate broadcast after the phase finishes.
    return getCurrentGarbageCount(id);
  }
  
  public synchronized int rescue1(GarbageCollectionID id) throws AADGCFailedException {
    if (!this.isClusterConnected.get()) { throw new AADGCFailedException("Cluster is not in connected state"); }
    state.assertState(GCState.COLLECT_COMPLETED);
    AADGCMessage dgcMessage = this.garbageCollectionMessageFactory.createRescue1RequestMessage(thisGroupID, id);
    GroupResponse response = sendAllAndWaitForResponse(dgcMessage);
    validateResponse(response, AADGCMessage.RESCUE1_RESPONSE);
    waitForCompletion(id);
    state.moveTo(GCState.RESCUE1_COMPLETED);
    return getCurrentGarbageCount(id);    
  }

  /**
   * Unlike collect and the rescues, pause neither waits on a ticker token nor returns a count.
   */
  public synchronized void pause(GarbageCollectionID id) throws AADGCFailedException {
    if (!this.isClusterConnected.get()) { throw new AADGCFailedException("Cluster is not in connected state"); }
    state.assertState(GCState.RESCUE1_COMPLETED);
    AADGCMessage dgcMessage = this.garbageCollectionMessageFactory.createPauseRequestMessage(thisGroupID, id);
    GroupResponse response = sendAllAndWaitForResponse(dgcMessage);
    validateResponse(response, AADGCMessage.PAUSE_RESPONSE);
    state.moveTo(GCState.PAUSE_COMPLETED);
  }

  public synchronized int rescue2(GarbageCollectionID id) throws AADGCFailedException {
    if (!this.isClusterConnected.get()) { throw new AADGCFailedException("Cluster is not in connected state"); }
    state.assertState(GCState.PAUSE_COMPLETED);
    AADGCMessage dgcMessage = this.garbageCollectionMessageFactory.createRescue2RequestMessage(thisGroupID, id);
    GroupResponse response = sendAllAndWaitForResponse(dgcMessage);
    validateResponse(response, AADGCMessage.RESCUE2_RESPONSE);
    waitForCompletion(id);
    state.moveTo(GCState.RESCUE2_COMPLETED);
    return getCurrentGarbageCount(id);    
  }
  
  public synchronized void deleteGarbage(GarbageCollectionID id) throws AADGCFailedException {
    if (!this.isClusterConnected.get()) { throw new AADGCFailedException("Cluster is not in connected state"); }
    state.assertState(GCState.RESCUE2_COMPLETED);
    AADGCMessage dgcMessage = this.garbageCollectionMessageFactory.createDeleteRequestMessage(thisGroupID, id);
    GroupResponse response = sendAllAndWaitForResponse(dgcMessage);
    validateResponse(response, AADGCMessage.DELETE_RESPONSE);
    // Back to BEGIN, so the next init's beginInit check passes.
    state.moveTo(GCState.BEGIN);    
  }

  public void setClusterConnected(boolean isClusterConnected) {
    this.isClusterConnected.set(isClusterConnected);
  }

  /**
   * Sums the candidate counts from every group's GARBAGE_COUNT_RESPONSE, as init does with its
   * replies.
   */
  private int getCurrentGarbageCount(GarbageCollectionID id) throws AADGCFailedException, AADGCDisabledException {
    AADGCMessage dgcMessage = this.garbageCollectionMessageFactory.createCurrentGarbageCountRequestMessage(thisGroupID, id);
    GroupResponse response = sendAllAndWaitForResponse(dgcMessage);
    validateResponse(response, AADGCMessage.GARBAGE_COUNT_RESPONSE);
    int currentGCCandidates = 0;
    List<AADGCMessage> responses = (List<AADGCMessage>) response.getResponses();
    for (AADGCMessage countResponse : responses) {
      currentGCCandidates += countResponse.getCurrentGCCandidates();
    }
    return currentGCCandidates;
  }

  /**
   * Wraps GroupException so callers see only AADGCFailedException and its subtypes.
   */
  private GroupResponse sendAllAndWaitForResponse(AADGCMessage dgcMessage) throws AADGCFailedException {
    try {
      return aaBroadcaster.sendAllAndWaitForResponse(dgcMessage);
    } catch (GroupException e) {
      throw new AADGCFailedException(e);
    }
  }

  /**
   * The reply count must equal the number of groups. Replies are checked in order, and the first
   * wrong one decides the exception. DGC_DISABLED_RESPONSE becomes AADGCDisabledException,
   * RETRY_RESPONSE becomes AADGCRetryException, and any other type becomes AADGCFailedException.
   */
  private void validateResponse(GroupResponse response, int expectedType) throws AADGCFailedException {
    List<AADGCMessage> responses = (List<AADGCMessage>) response.getResponses();

    // The broadcaster adds this group's own reply to the list, so the expected count includes the
    // local group.
    if (responses.size() != orderedGroupIDs.length()) { throw new AADGCFailedException(
                                                                                       "Didn't get responses from all groups. Expected : "
                                                                                           + orderedGroupIDs.length()
                                                                                           + " Got : "
                                                                                           + responses.size()); }

    for (AADGCMessage msg : responses) {
      if (msg.getType() != expectedType) {
        if (msg.getType() == AADGCMessage.DGC_DISABLED_RESPONSE) { throw new AADGCDisabledException(
                                                                    "DGC is disabled. Can't start a new Cycle"); }
        if (msg.getType() == AADGCMessage.RETRY_RESPONSE) { throw new AADGCRetryException(
                                                                 "Got a request to retry starting a DGC cycle."); }
        throw new AADGCFailedException("Failed to get correct response." + " Expected : "
                                       + AADGCMessage.getTypeString(expectedType) + " Got : " + msg.getTypeString()
                                       + " from " + msg.getGroupFrom());
      }
    }
  }

  private void sendAll(AADGCMessage dgcMessage){
    this.aaBroadcaster.sendAll(dgcMessage);
  }
  
  /**
   * Returns false as soon as any group has no active server ID; with no groups at all it returns
   * true.
   */
  public boolean isAllActiveServersUp() {
    GroupID[] groupIDs = this.orderedGroupIDs.getGroupIDs();
    for (GroupID groupID : groupIDs) {
      if (this.activeServerIDManager.getActiveServerIDFor(groupID) == null) { return false; }
    }
    return true;
  }

  /**
   * The cancel check and ticker start happen atomically under GCState's lock, so a cancel either
   * comes first and no token starts, or comes after and cancelCycle cancels the started ticker.
   */
  private void waitForCompletion(GarbageCollectionID id) {
    final TickerTokenHandle handle = state.startTokenIfNotCancelled(tickerManager, id.getIdentifier(),
                                                                    this.tickerTokenClass);
    if (handle != null) {
      handle.waitTillComplete();
    }
  }

  /**
   * Not synchronized, so it can run while a phase holds this object's lock. The state is marked
   * canceled before the ticker is cancelled, so a phase that reaches waitForCompletion in between
   * gets no handle.
   */
  public void cancelCycle(final GarbageCollectionID id) {
    if (logger.isDebugEnabled()) {
      logger.debug("DGC: cancel DGC Cycle " + id);
    }
    state.cancel();
    tickerManager.cancelTicker(id.getIdentifier());
  }

  /**
   * Only broadcasts the cancel message, the own group included through local delivery; the state
   * here changes only when cancelCycle runs.
   */
  public void notifyCancel(GarbageCollectionID id) {
    AADGCMessage cancelGCMessage = this.garbageCollectionMessageFactory
        .createCancelCycleMessage(this.thisGroupID, id);
    sendAll(cancelGCMessage);
  }

  /**
   * Phase state machine in which CANCELED is sticky: moveTo refuses to leave it, and only
   * beginInit resets it to BEGIN.
   */
  public static final class GCState {

    public static final State BEGIN               = new State("begin");
    public static final State INIT_COMPLETED      = new State("init completed");
    public static final State COLLECT_COMPLETED   = new State("collect completed");
    public static final State RESCUE1_COMPLETED   = new State("rescue 1 completed");
    public static final State PAUSE_COMPLETED     = new State("gc pause completed");
    public static final State RESCUE2_COMPLETED   = new State("rescue 2 completed");
    public static final State CANCELED            = new State("canceled");

    private State              state              = BEGIN;

    public synchronized void moveTo(State newState) throws AADGCFailedException {
      // For example, from CANCELED, moveTo(COLLECT_COMPLETED) throws, while moveTo(CANCELED) is
      // allowed.
      if(newState != CANCELED && state == CANCELED) {
        throw new AADGCFailedException("DGC Canceled : "+ state);
      }
      state = newState;
    }
    
    public synchronized TickerTokenHandle startTokenIfNotCancelled(TickerTokenManager tickerManager, String identifier,Class tickerTokenClass) {
      if(state != CANCELED) {
          return tickerManager
              .startTicker(identifier, tickerTokenClass);
      }
      return null;
    }

    public synchronized void beginInit() throws AADGCFailedException {
      if ( state != BEGIN && state != CANCELED) { throw new AADGCFailedException(
                                                                           "Not in right state : " + state
                                                                               + " expected : " + BEGIN + " or " + CANCELED); }
      state = BEGIN;
    }

    public synchronized void cancel() {
      state = CANCELED;
    }

    /**
     * States are compared by identity, so only the shared constants above match.
     */
    public synchronized void  assertState(State expected) throws AADGCFailedException {
      if (state != expected) { throw new AADGCFailedException("Not in right state : " + state
                                                               + " expected : " + expected); }
    }
    
    public synchronized State getState() {
      return state;
    }
        
    public synchronized String toString() {
      return "DGCState [ " + this.state.getName() + " ] ";
    }

  }


}
