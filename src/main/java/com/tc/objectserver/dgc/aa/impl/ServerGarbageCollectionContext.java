/*
 * Keeps one DGC cycle's working sets behind this object's lock. The candidate set shrinks as
 * objects are rescued, while two queues feed the local traverser and the outgoing batches to other
 * groups. A producer's add returns true only when its queue goes from empty to non-empty, so
 * exactly one consumer task is queued per batch. That consumer drains the whole queue by swapping
 * in a fresh set. The nested ticker token state counts requests and processed items, so each token
 * visit can tell whether work happened since the one before.
 */
package com.tc.objectserver.dgc.aa.impl;

import com.tc.async.api.EventContext;
import com.tc.net.GroupID;
import com.tc.object.ObjectID;
import com.tc.objectserver.core.impl.GarbageCollectionID;
import com.tc.objectserver.dgc.api.GarbageCollectionInfo;
import com.tc.util.ObjectIDSet;
import com.tc.util.tickertoken.CollectContext;
import com.tc.util.tickertoken.EnterpriseTickerToken;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * One group's state in one DGC cycle: the objects still taken for garbage, the local objects
 * waiting to be traversed, the ids of other groups waiting to be sent there, and the counters the
 * ticker token reads to tell when traversal has gone quiet.
 */
public class ServerGarbageCollectionContext implements EventContext {

  /**
   * A shared placeholder with the null id, no requester and no candidates. isCurrent is false on
   * it for every argument, because the null id is checked first.
   */
  public static final ServerGarbageCollectionContext NULL_CONTEXT = new ServerGarbageCollectionContext(
                                                                                                       GarbageCollectionID.NULL_ID,
                                                                                                       null,
                                                                                                       new ObjectIDSet(),
                                                                                                       false);

  private final GarbageCollectionID                  id;
  private final GroupID                              requester;
  private final boolean                              inlineCleanup;
  private final GarbageCollectionInfo                gcInfo;
  /**
   * The ids still taken for garbage. They are only removed, never added, after construction.
   */
  private final ObjectIDSet                          candidates;
  private final TickerTokenState                     tickerTokenState = new TickerTokenState();
  /**
   * Local candidates waiting for the traverser. The set is replaced, not cleared, on each drain.
   */
  private ObjectIDSet                                localReachable   = new ObjectIDSet();
  /**
   * Ids of other groups waiting to go out in the next batch. Like localReachable, the set is
   * swapped out whole when drained.
   */
  private ObjectIDSet                                remoteRequests   = new ObjectIDSet();
  /**
   * This flag and the three start times are read and written without the lock. Volatile makes a
   * write by one thread visible to the others.
   */
  private volatile boolean                           cancelled;
  private volatile long                              rescue1StartTime;
  private volatile long                              rescue2StartTime;
  private volatile long                              pauseStartTime;

  public ServerGarbageCollectionContext(GarbageCollectionID id, GroupID requester, ObjectIDSet allIDs,
                                        boolean inlineCleanup) {
    this.id = id;
    this.requester = requester;
    this.inlineCleanup = inlineCleanup;
    // Copying keeps later candidate removals from changing the caller's set of all ids.
    this.candidates = new ObjectIDSet(allIDs);
    this.gcInfo = new GarbageCollectionInfo(id);
  }

  public GarbageCollectionID getId() {
    return id;
  }

  public boolean isCurrent(GarbageCollectionID gcID) {
    // The null check stops a null id that is passed in from matching a context that itself has the
    // null id.
    return !id.isNull() && id.equals(gcID);
  }

  public GarbageCollectionInfo getGarbageCollectionInfo() {
    return gcInfo;
  }

  public synchronized int getGCCandidatesSize() {
    return candidates.size();
  }

  public synchronized Collection getGCCandidates() {
    // Returns a copy, so callers can iterate over it without holding this lock while removals go
    // on.
    return new ObjectIDSet(candidates);
  }

  public synchronized boolean removeFromGCCandidate(ObjectID oid) {
    return candidates.remove(oid);
  }

  public synchronized void removeNonCandidatesFrom(ObjectIDSet ids) {
    // Narrows the caller's set in place to the ids still taken for garbage. The candidate set
    // itself is left unchanged.
    ids.retainAll(candidates);
  }

  /**
   * Queues the given objects that are still candidates. Returns true when the queue was empty
   * before, so the caller queues one traverser run, which drains everything added until it runs.
   */
  public synchronized boolean addLocalReachableObjects(Set ids) {
    boolean wasEmpty = localReachable.isEmpty();
    for (Object oid : ids) {
      // Ids that are no longer candidates are dropped. Input made only of rescued ids therefore
      // returns false and queues nothing.
      if (candidates.contains(oid)) localReachable.add((ObjectID) oid);
    }
    // Example: an empty queue given {a, b}, where only a is a candidate, ends as {a} and returns
    // true. A later call with {c} before the drain returns false.
    return wasEmpty && !localReachable.isEmpty();
  }

  public synchronized ObjectIDSet drainLocalReachableObjects() {
    ObjectIDSet drained = localReachable;
    // The drained set goes to the caller alone. Adds made after this start a new batch, and the
    // first of them reports true again.
    localReachable = new ObjectIDSet();
    return drained;
  }

  /**
   * Returns true when the id starts a new outgoing batch, so the caller queues one batch send.
   */
  public synchronized boolean addRemoteRequest(ObjectID oid) {
    boolean wasEmpty = remoteRequests.isEmpty();
    // add runs first. An id already queued makes it return false, so only the first new id into an
    // empty set returns true.
    return remoteRequests.add(oid) && wasEmpty;
  }

  public synchronized ObjectIDSet drainRemoteRequests() {
    ObjectIDSet drained = remoteRequests;
    remoteRequests = new ObjectIDSet();
    return drained;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public void cancel() {
    cancelled = true;
  }

  public long getRescue1StartTime() {
    return rescue1StartTime;
  }

  public void setRescue1StartTime(long time) {
    rescue1StartTime = time;
  }

  public long getRescue2StartTime() {
    return rescue2StartTime;
  }

  public void setRescue2StartTime(long time) {
    rescue2StartTime = time;
  }

  public long getPauseStartTime() {
    return pauseStartTime;
  }

  public void setPauseStartTime(long time) {
    pauseStartTime = time;
  }

  public TickerTokenState getTickerTokenState() {
    return tickerTokenState;
  }

  @Override
  public String toString() {
    return "ServerGarbageCollectionContext[" + id + " requested by " + requester + " inline=" + inlineCleanup
           + " cancelled=" + cancelled + "]";
  }

  /**
   * Counts the traversal requests made and processed in this group. A token visit reads the
   * totals and is told dirty when they changed since the previous visit.
   */
  public static final class TickerTokenState {

    private long requests;
    private long processed;
    /**
     * Totals seen at the previous getCollectContext call. Comparing the current totals with them
     * gives the dirty flag.
     */
    private long requestsAtLastVisit;
    private long processedAtLastVisit;

    public synchronized void incrementRequestCounter() {
      requests++;
    }

    public synchronized void incrementProcessedCounter() {
      processed++;
    }

    public synchronized CollectContext getCollectContext() {
      final Map<String, Object> values = new HashMap<String, Object>();
      // Example: a visit that saw 4 requests and 4 processed, followed by one that sees 5 and 5,
      // reports dirty true. A further visit with no change reports false.
      values.put(EnterpriseTickerToken.DIRTY_STATE, requests != requestsAtLastVisit
                                                    || processed != processedAtLastVisit);
      values.put(EnterpriseTickerToken.REQUEST_COUNT, requests);
      values.put(EnterpriseTickerToken.PROCESSED_COUNT, processed);
      // Each visit moves the baseline forward, so two visits in a row with no work between them
      // report clean.
      requestsAtLastVisit = requests;
      processedAtLastVisit = processed;
      // The map is filled under the lock and not changed afterwards, so the returned context reads
      // a fixed snapshot.
      return new CollectContext() {
        public Object getValue(String key) {
          return values.get(key);
        }
      };
    }
  }
}
