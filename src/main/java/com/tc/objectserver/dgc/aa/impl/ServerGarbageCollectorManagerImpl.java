/*
 * Runs one server group's share of a distributed garbage collection cycle that a remote
 * coordinating group drives phase by phase: init, collect, rescue1, pause, rescue2 and
 * deleteGarbage. Each phase request carries a cycle id, a request id and the sender group; it is
 * checked against the current cycle, does local work and sends a response back to the sender. A
 * volatile current context holds the candidate set, the batched remote requests and the ticker
 * token counters. It is replaced on init and set back to the null context by reset or by
 * cancellation. Local traversal is queued on a traverser stage and references into other groups go
 * to a message batch stage, while markReachable and incomingRequest feed traversal results back
 * into the context. Phases must arrive in order, because later ones read start times and counts
 * that earlier ones recorded.
 */
package com.tc.objectserver.dgc.aa.impl;

import com.tc.async.api.ConfigurationContext;
import com.tc.async.api.PostInit;
import com.tc.async.api.Sink;
import com.tc.logging.LossyTCLogger;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.groups.GroupEventsListener;
import com.tc.net.groups.GroupException;
import com.tc.net.groups.MessageID;
import com.tc.object.ObjectID;
import com.tc.objectserver.api.ObjectManager;
import com.tc.objectserver.context.DGCObjectRequestContext;
import com.tc.objectserver.context.DGCResultContext;
import com.tc.objectserver.core.api.EnterpriseServerConfigurationContext;
import com.tc.objectserver.core.impl.GarbageCollectionID;
import com.tc.objectserver.dgc.aa.api.ServerGarbageCollectorManager;
import com.tc.objectserver.dgc.aa.msg.AADGCMessage;
import com.tc.objectserver.dgc.aa.msg.GarbageCollectionMessageFactory;
import com.tc.objectserver.dgc.api.GarbageCollectionInfo;
import com.tc.objectserver.dgc.api.GarbageCollectionInfoPublisher;
import com.tc.objectserver.dgc.api.GarbageCollector;
import com.tc.objectserver.dgc.impl.ChangeCollector;
import com.tc.objectserver.dgc.impl.DGCRequestThrottler;
import com.tc.objectserver.dgc.impl.GCLogger;
import com.tc.objectserver.dgc.impl.GCLoggerEventPublisher;
import com.tc.objectserver.dgc.impl.NewReferenceCollector;
import com.tc.objectserver.l1.api.ClientStateManager;
import com.tc.objectserver.tx.TxnsInSystemCompletionListener;
import com.tc.util.Assert;
import com.tc.util.ObjectIDSet;
import com.tc.util.TCCollections;
import com.tc.util.tickertoken.TickerToken;
import com.tc.util.tickertoken.TickerTokenProcessor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Acts as phase handler, reference-change sink, ticker token participant and group event listener
 * for the cycle in this group. The object manager comes from the superclass, as does the
 * two-argument getObjectReferencesFrom used by markReachable.
 */
public class ServerGarbageCollectorManagerImpl extends DGCRequestThrottler implements ServerGarbageCollectorManager,
    TxnsInSystemCompletionListener, ChangeCollector, TickerTokenProcessor, GroupEventsListener, PostInit {

  private static final TCLogger                    logger                          = TCLogging
                                                                                       .getLogger(ServerGarbageCollectorManagerImpl.class);
  /**
   * Time-based lossy wrapper around the class logger, used by isCancelled so that a stream of
   * requests carrying a stale cycle id does not flood the log.
   */
  private static final LossyTCLogger               lossyLogger                     = new LossyTCLogger(
                                                                                       ServerGarbageCollectorManagerImpl.logger,
                                                                                       3000,
                                                                                       LossyTCLogger.LossyTCLoggerType.TIME_BASED);

  private final GroupID                            thisGroupID;
  private final ClientStateManager                 clientStateManager;
  private final GarbageCollectionMessageFactory    garbageCollectionMessageFactory;
  private final GarbageCollectionInfoPublisher     gcPublisher;

  /**
   * The two sinks and the collector are null until initializeContext runs, so phase requests must
   * not arrive before stage initialisation.
   */
  private Sink                                     gcTraverserSink;
  private Sink                                     messageBatchSink;
  private GarbageCollector                         collector;
  /**
   * The NULL_CONTEXT sentinel, compared by identity, means no cycle is running; volatile so every
   * stage thread sees the context that init published or reset cleared.
   */
  private volatile ServerGarbageCollectionContext  currentGCContext                = ServerGarbageCollectionContext.NULL_CONTEXT;
  /**
   * Holds a fresh NewReferenceCollector while a cycle runs and the null collector otherwise, so
   * reference changes reported through changed are recorded only during a cycle and are replayed
   * by the rescue passes.
   */
  private volatile ChangeCollector                 referenceCollector              = ChangeCollector.NULL_CHANGE_COLLECTOR;

  private final AADGCMessageBroadcaster            aaBroadcaster;
  /**
   * Set once by onCompletion; until then init refuses every cycle with a retry response.
   */
  private volatile boolean                         resentTransactionCompleted      = false;

  public ServerGarbageCollectorManagerImpl(GroupID groupID, ObjectManager objectManager,
                                           ClientStateManager clientStateManager,
                                           GarbageCollectionMessageFactory garbageCollectionMessageFactory,
                                           GarbageCollectionInfoPublisher gcPublisher,
                                           AADGCMessageBroadcaster aaBroadcaster, boolean verboseGC) {
    super(objectManager);
    this.thisGroupID = groupID;
    this.clientStateManager = clientStateManager;
    this.garbageCollectionMessageFactory = garbageCollectionMessageFactory;
    this.gcPublisher = gcPublisher;
    this.aaBroadcaster = aaBroadcaster;
    // Attaches a GC logger as a publisher listener so every event fired below is logged, in more
    // detail when verboseGC is set.
    this.gcPublisher.addListener(new GCLoggerEventPublisher(new GCLogger(TCLogging
        .getLogger(ServerGarbageCollectorManagerImpl.class), verboseGC)));
  }

  @Override
  public void initializeContext(ConfigurationContext context) {
    // The cast requires the enterprise configuration context and throws ClassCastException for any
    // other kind. Registering for group events is what lets nodeLeft cancel a running cycle.
    EnterpriseServerConfigurationContext escc = (EnterpriseServerConfigurationContext) context;
    escc.getActiveServerGroupManager().registerForGroupEvents(this);
    this.collector = escc.getObjectManager().getGarbageCollector();
    this.gcTraverserSink = escc.getStage("aa_dgc_traverser_stage").getSink();
    this.messageBatchSink = escc.getStage("aa_dgc_message_batch_stage").getSink();
  }

  @Override
  public void init(GarbageCollectionID id, MessageID requestID, GroupID messageFrom, boolean inlineCleanup) {
    // First refusal case: the sender gets a retry response, and a cancel message for this id is
    // broadcast to all groups.
    if (!resentTransactionCompleted) {
      logger.warn("Can not init DGC since resent transactions are not yet completed.");
      sendRetryResponse(id, requestID, messageFrom, "Can not start DGC since resent transactions are not completed");
      notifyCancel(id);
      return;
    }

    // A request for a new cycle while one is active cancels the active cycle instead of replacing
    // it, and fails the new request. The assertion relies on cancelGCCycle having reset the
    // context, because the id passed is the current one.
    if (this.currentGCContext != ServerGarbageCollectionContext.NULL_CONTEXT) {
      logger.warn("Can not init DGC since currentGarbageCollectionID is not null : " + this.currentGCContext
                  + " Canceling the current cycle.");
      sendFailedResponse(id, requestID, messageFrom,
                         "Can not init DGC since currentGarbageCollectionID is not null : " + this.currentGCContext
                             + " Canceling the current cycle.");
      cancelGCCycle(this.currentGCContext.getId());
      Assert.assertTrue(this.currentGCContext == ServerGarbageCollectionContext.NULL_CONTEXT);
      return;
    }
    // The collector refuses to start while disabled; the response and the warning report the
    // disabled flag.
    if (!this.collector.requestGCStart()) {
      logger.warn("Can not start DGC since DGC is disabled, passives are syncing : " + this.collector.isDisabled());
      sendDGCDisabledResponse(id, requestID, messageFrom,
                              "Can not start DGC since DGC is disabled, passives are syncing : " + this.collector.isDisabled());
      notifyCancel(id);
      return;

    }
    final long startMillis = System.currentTimeMillis();
    // The reference collector is installed before the new context is published, so a change
    // reported as soon as the cycle is visible is not lost.
    this.referenceCollector = new NewReferenceCollector();
    // Every object ID starts as a garbage candidate; the collect and rescue passes remove the ones
    // that turn out to be reachable.
    this.currentGCContext = new ServerGarbageCollectionContext(id, messageFrom, this.objectManager.getAllObjectIDs(),
                                                               inlineCleanup);
    ServerGarbageCollectionContext context = this.currentGCContext;
    GarbageCollectionInfo gcInfo = context.getGarbageCollectionInfo();
    gcInfo.setStartTime(startMillis);
    this.gcPublisher.fireGCStartEvent(gcInfo);

    // The init response tells the coordinator how many candidates this group starts with.
    final AADGCMessage initCompletedResponseMessage = this.garbageCollectionMessageFactory
        .createInitResponseMessage(this.thisGroupID, id, requestID, context.getGCCandidatesSize());
    sendTo(messageFrom, initCompletedResponseMessage);
  }

  private void sendFailedResponse(final GarbageCollectionID id, final MessageID requestID, final GroupID messageFrom,
                                  final String message) {
    final AADGCMessage failedMsg = this.garbageCollectionMessageFactory
        .createFailedResponseMessage(this.thisGroupID, id, requestID, message);
    sendTo(messageFrom, failedMsg);
  }

  private void sendRetryResponse(final GarbageCollectionID id, final MessageID requestID, final GroupID messageFrom,
                                 final String message) {
    final AADGCMessage retryMsg = this.garbageCollectionMessageFactory
        .createRetryResponseMessage(this.thisGroupID, id, requestID, message);
    sendTo(messageFrom, retryMsg);
  }

  private void sendDGCDisabledResponse(final GarbageCollectionID id, final MessageID requestID,
                                       final GroupID messageFrom, final String message) {
    final AADGCMessage dgcDisabledMsg = this.garbageCollectionMessageFactory
        .createDGCDisabledResponseMessage(this.thisGroupID, id, requestID, message);
    sendTo(messageFrom, dgcDisabledMsg);
  }

  @Override
  public void collect(GarbageCollectionID id, MessageID requestID, GroupID messageFrom) {
    ServerGarbageCollectionContext context = this.currentGCContext;
    GarbageCollectionInfo gcInfo = context.getGarbageCollectionInfo();

    if (isCancelled(id)) {
      sendFailedResponse(id, requestID, messageFrom, "Current DGC ID : " + context.getId() + " is not " + id
                                                     + ". DGC probably got canceled, Not collecting !");
      return;
    }

    // Records the candidate count before marking begins; rescue1 records the count after marking
    // for comparison.
    gcInfo.setBeginObjectCount(Long.valueOf(context.getGCCandidatesSize()));
    this.gcPublisher.fireGCMarkEvent(gcInfo);

    // Roots are split by group: an ID whose group number equals this group's is traversed here,
    // and any other is sent to its own group as a remote request.
    Set<ObjectID> collectRoots = this.objectManager.getRootIDs();
    Set<ObjectID> localIDs = new HashSet<ObjectID>();
    for (ObjectID oid : collectRoots) {
      if (oid.getGroupID() == this.thisGroupID.toInt()) {
        localIDs.add(oid);
        continue;
      }
      addRemoteRequest(context, oid);
    }
    // The response below is sent as soon as the traversal is queued, not when it finishes;
    // completion is tracked through the ticker token counters read by processToken.
    collectObjectsReachableFrom(id, localIDs, context);

    final AADGCMessage collectResponseMessage = this.garbageCollectionMessageFactory
        .createCollectResponseMessage(this.thisGroupID, id, requestID);
    sendTo(messageFrom, collectResponseMessage);
  }

  @Override
  public void rescue1(GarbageCollectionID id, MessageID requestID, GroupID messageFrom) {
    ServerGarbageCollectionContext context = this.currentGCContext;
    GarbageCollectionInfo gcInfo = context.getGarbageCollectionInfo();
    // The pre-rescue count and the mark-results event are recorded before the cancel check, so
    // they are published even for a stale request.
    gcInfo.setPreRescueCount(context.getGCCandidatesSize());
    this.gcPublisher.fireGCMarkResultsEvent(gcInfo);
    if (isCancelled(id)) {
      sendFailedResponse(id, requestID, messageFrom, "Current DGC ID : " + context.getId() + " is not " + id
                                                     + ". DGC probably got canceled, Not rescuing (pass 1) !");
      return;
    }
    long rescue1StartTime = System.currentTimeMillis();
    context.setRescue1StartTime(rescue1StartTime);
    // First rescue pass: candidates that clients still reference, or that gained new references
    // since init, are traversed again so they and their referents survive.
    ObjectIDSet rescueIds = getRescueIDs(context);
    collectObjectsReachableFrom(id, rescueIds, context);
    final AADGCMessage rescue1ResponseMessage = this.garbageCollectionMessageFactory
        .createRescue1ResponseMessage(this.thisGroupID, id, requestID);
    sendTo(messageFrom, rescue1ResponseMessage);
  }

  @Override
  public void pause(GarbageCollectionID id, MessageID requestID, GroupID messageFrom) {
    ServerGarbageCollectionContext context = this.currentGCContext;
    GarbageCollectionInfo gcInfo = context.getGarbageCollectionInfo();
    // Mark stage time is measured from cycle start and rescue1 time from the start that rescue1
    // recorded, so rescue1 must have run in this cycle.
    gcInfo.setRescue1Count(context.getGCCandidatesSize());
    gcInfo.setMarkStageTime(System.currentTimeMillis() - gcInfo.getStartTime());
    gcInfo.setRescue1Time(System.currentTimeMillis() - context.getRescue1StartTime());
    this.gcPublisher.fireGCRescue1CompleteEvent(gcInfo);
    if (isCancelled(id)) {
      sendFailedResponse(id, requestID, messageFrom, "Current DGC ID : " + context.getId() + " is not " + id
                                                     + ". DGC probably got canceled, Not Pausing !");
      return;
    }
    this.gcPublisher.fireGCPausingEvent(gcInfo);
    // Asks the collector to pause, then blocks until the object manager reports it is ready, so
    // the response is sent only once this group is actually paused.
    this.objectManager.getGarbageCollector().requestGCPause();
    this.objectManager.waitUntilReadyToGC();
    final long pauseStartMillis = System.currentTimeMillis();
    // deleteGarbage reads this to compute the paused stage time.
    context.setPauseStartTime(pauseStartMillis);
    this.gcPublisher.fireGCPausedEvent(gcInfo);
    final AADGCMessage responsePauseCompleted = this.garbageCollectionMessageFactory
        .createPauseResponseMessage(this.thisGroupID, id, requestID);
    sendTo(messageFrom, responsePauseCompleted);
  }

  @Override
  public void rescue2(GarbageCollectionID id, MessageID requestID, GroupID messageFrom) {
    ServerGarbageCollectionContext context = this.currentGCContext;
    GarbageCollectionInfo gcInfo = context.getGarbageCollectionInfo();
    if (isCancelled(id)) {
      sendFailedResponse(id, requestID, messageFrom, "Current DGC ID : " + context.getId() + " is not " + id
                                                     + ". DGC probably got canceled, Not Not rescuing (pass 2) !");
      return;
    }
    // Second rescue pass, run while paused, with the same rescue set derivation as rescue1; it
    // catches references made after rescue1 started.
    long rescue2StartTime = System.currentTimeMillis();
    context.setRescue2StartTime(rescue2StartTime);

    gcInfo.setCandidateGarbageCount(context.getGCCandidatesSize());
    this.gcPublisher.fireGCRescue2StartEvent(gcInfo);

    final ObjectIDSet rescueIds = getRescueIDs(context);
    collectObjectsReachableFrom(id, rescueIds, context);
    final AADGCMessage rescue2ResponseMessage = this.garbageCollectionMessageFactory
        .createRescue2ResponseMessage(this.thisGroupID, id, requestID);
    sendTo(messageFrom, rescue2ResponseMessage);
  }

  @Override
  public void deleteGarbage(GarbageCollectionID id, MessageID requestID, GroupID messageFrom) {
    ServerGarbageCollectionContext context = this.currentGCContext;
    GarbageCollectionInfo gcInfo = context.getGarbageCollectionInfo();
    // Counts and rescue2 time are updated before the cancel check, in the same way as in rescue1
    // and pause.
    gcInfo.setCandidateGarbageCount(context.getGCCandidatesSize());
    gcInfo.setRescue2Time(System.currentTimeMillis() - context.getRescue2StartTime());
    if (isCancelled(id)) {
      sendFailedResponse(id, requestID, messageFrom, "Current DGC ID : " + context.getId() + " is not " + id
                                                     + ". DGC probably got canceled, Not deleting !");
      return;
    }
    // Clearing the context before deleting makes any later request with this id look cancelled and
    // stops reference tracking; the local context variable still holds the candidates.
    reset();
    final long deleteStartMillis = System.currentTimeMillis();
    // The listener added to the publisher is given the sender and the broadcaster, which lets it
    // send messages once deletion is reported through publisher events.
    DeleteCompleteMessagePublisher deleteCompleteMessagePublisher = new DeleteCompleteMessagePublisher(messageFrom,
                                                                                                       this.aaBroadcaster,
                                                                                                       this.gcPublisher);
    this.gcPublisher.addListener(deleteCompleteMessagePublisher);

    // The candidates are copied into an unmodifiable set, so deletion and the completion event
    // work on a fixed snapshot.
    final ObjectIDSet toDelete = ObjectIDSet.unmodifiableObjectIDSet(new ObjectIDSet(context.getGCCandidates()));

    // Example: pause recorded at 1000 and delete starting at 1250 gives a paused stage time of
    // 250.
    long pauseStageTime = (deleteStartMillis - context.getPauseStartTime());
    gcInfo.setPausedStageTime(pauseStageTime);
    this.gcPublisher.fireGCMarkCompleteEvent(gcInfo);
    gcInfo.setActualGarbageCount(toDelete.size());
    this.objectManager.getGarbageCollector().deleteGarbage(new DGCResultContext(toDelete, gcInfo));

    final long endMillis = System.currentTimeMillis();
    gcInfo.setTotalMarkCycleTime(endMillis - gcInfo.getStartTime());

    this.gcPublisher.fireGCCycleCompletedEvent(gcInfo, toDelete);
    final AADGCMessage responseDeleteCompleted = this.garbageCollectionMessageFactory
        .createDeleteResponseMessage(this.thisGroupID, id, requestID);
    sendTo(messageFrom, responseDeleteCompleted);
  }

  private void sendAll(AADGCMessage msg) {
    this.aaBroadcaster.sendAll(msg);
  }

  /**
   * Synchronized, so when several threads race to end a cycle only the first sees true;
   * cancelCycle depends on this to run its cleanup once per cycle.
   */
  private synchronized boolean reset() {
    if (this.currentGCContext != ServerGarbageCollectionContext.NULL_CONTEXT) {
      this.referenceCollector = ChangeCollector.NULL_CHANGE_COLLECTOR;
      this.currentGCContext = ServerGarbageCollectionContext.NULL_CONTEXT;
      return true;
    }
    return false;
  }

  @Override
  public void sendCurrentGarbageCount(GarbageCollectionID id, MessageID requestID, GroupID messageFrom) {
    ServerGarbageCollectionContext context = this.currentGCContext;
    // Returns the live candidate size, which shrinks as traversal removes reachable objects.
    if (isCancelled(id)) {
      sendFailedResponse(id, requestID, messageFrom, "Current DGC ID : " + context.getId() + " is not " + id
                                                     + ". DGC probably got canceled, Can't send DGC count !");
      return;
    }
    final AADGCMessage currentGarbageCountResponseMessage = this.garbageCollectionMessageFactory
        .createCurrentGarbageCountResponseMessage(this.thisGroupID, id, requestID, context.getGCCandidatesSize());
    sendTo(messageFrom, currentGarbageCountResponseMessage);
  }

  private void collectObjectsReachableFrom(GarbageCollectionID id, Set collectRoots,
                                           ServerGarbageCollectionContext context) {
    // Nothing is queued for an empty root set or a cancelled context. The request counter rises
    // only when the context accepts the roots, so each queued traversal is matched in the ticker
    // token counts.
    if (collectRoots.isEmpty() || context.isCancelled()) { return; }
    if (context.addLocalReachableObjects(collectRoots)) {
      context.getTickerTokenState().incrementRequestCounter();
      this.gcTraverserSink.add(new DGCObjectRequestContext(context));
    }
  }

  @Override
  public void incomingRequest(GarbageCollectionID id, ObjectIDSet collectRoots) {
    ServerGarbageCollectionContext context = this.currentGCContext;
    if (isCancelled(id) || context.isCancelled()) { return; }
    // Unlike the local path, queuing here does not raise the request counter. When the context
    // accepts nothing, the request is counted as processed at once.
    if (context.addLocalReachableObjects(collectRoots)) {
      this.gcTraverserSink.add(new DGCObjectRequestContext(context));
    } else {
      context.getTickerTokenState().incrementProcessedCounter();
    }
  }

  /**
   * Delegates to whichever collector is current, so changes are recorded only between init and
   * reset.
   */
  @Override
  public void changed(ObjectID changedObject, ObjectID oldReference, ObjectID newReference) {
    this.referenceCollector.changed(changedObject, oldReference, newReference);
  }

  @Override
  public Set addNewReferencesTo(Set set) {
    return this.referenceCollector.addNewReferencesTo(set);
  }

  /**
   * Example: clients reference A and B, a new reference to C was recorded, and the candidates are
   * B, C and D; the rescue set is then B and C.
   */
  private ObjectIDSet getRescueIDs(ServerGarbageCollectionContext context) {
    final ObjectIDSet rescueIds = new ObjectIDSet();
    this.clientStateManager.addAllReferencedIdsTo(rescueIds);
    this.referenceCollector.addNewReferencesTo(rescueIds);
    context.removeNonCandidatesFrom(rescueIds);
    return rescueIds;
  }

  @Override
  public TickerToken processToken(TickerToken token) {
    // Adds this group's collect context to the token under this group's number; with no cycle
    // running it reads the null context's state.
    int id = this.thisGroupID.toInt();
    ServerGarbageCollectionContext context = this.currentGCContext;
    token.collectToken(id, context.getTickerTokenState().getCollectContext());
    return token;
  }

  private void sendTo(GroupID destination, AADGCMessage dgcResponseMessage) {
    try {
      this.aaBroadcaster.sendTo(destination, dgcResponseMessage);
    } catch (GroupException e) {
      logger.error("Canceling DGC causes Error sending message : " + dgcResponseMessage, e);
      cancelCycle(this.currentGCContext.getId());
    }
  }

  @Override
  public void nodeJoined(NodeID nodeID) {
    // do nothing
  }

  @Override
  public void nodeLeft(NodeID nodeID) {
    // Any node leaving cancels the current cycle and broadcasts a cancel for its id, whichever
    // node left.
    ServerGarbageCollectionContext context = this.currentGCContext;
    cancelAndNotify(context.getId());
  }

  @Override
  public void cancelGCCycle(GarbageCollectionID id) {
    // Acts only when the id is non-null and matches the current cycle, so a repeated or stale
    // cancel does nothing.
    if (!isCancelled(id)) {
      cancelCycle(id);
      notifyCancel(id);
    }
  }

  private boolean isCancelled(GarbageCollectionID id) {
    // A null id always counts as cancelled, which is how requests carrying the null context's id
    // are rejected.
    if (id.isNull()) { return true; }
    ServerGarbageCollectionContext context = this.currentGCContext;
    if (!context.isCurrent(id)) {
      if (lossyLogger.isLoggingEnabledNow()) {
        lossyLogger.warn("Current GarbageCollection : " + context + " doesnt match with requested : " + id
                         + " Ignoring request.");
      }
      return true;
    }
    return false;

  }

  private void cancelAndNotify(GarbageCollectionID id) {
    cancelCycle(id);
    notifyCancel(id);
  }

  private void cancelCycle(GarbageCollectionID id) {
    if (!id.isNull()) {
      ServerGarbageCollectionContext context = this.currentGCContext;
      // Cleanup happens only when the id matches and this call is the one whose reset succeeded.
      if (context.getId().equals(id) && reset()) {
        logger.info("DGC: cancel DGC Cycle " + id);
        context.cancel();
        context.getGarbageCollectionInfo().setActualGarbageCount(0);
        context.getGarbageCollectionInfo().setEndObjectCount(this.objectManager.getLiveObjectCount());
        // A collector that is pausing or paused is released by waiting for readiness and then
        // deleting an empty set; otherwise notifyGCComplete ends the started request. The
        // completed event with an empty set then closes the cycle for listeners.
        if (this.objectManager.getGarbageCollector().isPausingOrPaused()) {
          this.objectManager.waitUntilReadyToGC();
          this.objectManager.getGarbageCollector().deleteGarbage(new DGCResultContext(TCCollections.EMPTY_SORTED_SET,
                                                                                      context
                                                                                          .getGarbageCollectionInfo()));
        } else {
          this.objectManager.getGarbageCollector().notifyGCComplete();
        }

        this.gcPublisher.fireGCCycleCompletedEvent(context.getGarbageCollectionInfo(),
                                                   TCCollections.EMPTY_OBJECT_ID_SET);

      } else if (!context.getId().isNull()) {
        logger.warn("DGC: Ignoring cancel DGC Cycle " + id + " as current id doesn't match : " + context);
      }
    }
  }

  /**
   * Broadcasts to every group, so it is sent even when this group's own cancel was a no-op.
   */
  private void notifyCancel(GarbageCollectionID id) {
    final AADGCMessage cancelGCMessage = this.garbageCollectionMessageFactory
        .createCancelCycleMessage(this.thisGroupID, id);
    sendAll(cancelGCMessage);
  }

  @Override
  public void markReachable(GarbageCollectionID gcID, Set roots) {
    ServerGarbageCollectionContext context = this.currentGCContext;
    if (isCancelled(gcID)) { return; }

    ObjectIDSet toTraverse = new ObjectIDSet();

    Iterator i = roots.iterator();
    // The loop stops as soon as the context is cancelled, so the remaining roots are skipped.
    while (i.hasNext() && !context.isCancelled()) {
      ObjectID oid = (ObjectID) i.next();
      // Only a root that was still a candidate is expanded; one already removed has been marked,
      // so a reference cycle is not traversed twice.
      if (context.removeFromGCCandidate(oid)) {
        Set<ObjectID> references = getObjectReferencesFrom(oid);
        for (ObjectID ref : references) {
          // Null references are skipped; the other references are split by group as in collect.
          if (ref.isNull()) {
            continue;
          }
          if (this.thisGroupID.toInt() == ref.getGroupID()) {
            toTraverse.add(ref);
          } else {
            addRemoteRequest(context, ref);
          }
        }
      }
    }
    collectObjectsReachableFrom(gcID, toTraverse, context);
    // Counted as processed even when cancelled part way or when no root was expanded.
    context.getTickerTokenState().incrementProcessedCounter();
  }

  private void addRemoteRequest(ServerGarbageCollectionContext context, ObjectID oid) {
    // The context is handed to the batch stage only when context.addRemoteRequest returns true.
    if (context.addRemoteRequest(oid)) {
      this.messageBatchSink.add(context);
    }
  }

  private Set<ObjectID> getObjectReferencesFrom(ObjectID id) {
    return getObjectReferencesFrom(id, false);
  }

  @Override
  public void onCompletion() {
    // Opens init to new cycles once resent transactions have finished.
    this.resentTransactionCompleted = true;
  }

}
