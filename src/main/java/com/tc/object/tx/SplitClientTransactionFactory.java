/*
 * Wraps a client transaction into the slice bound for one group, together with that group's object
 * ids and notifies, the coordinator group, the high-water mark vector and the broadcast ids to
 * ignore.
 */
package com.tc.object.tx;

import com.tc.net.GroupID;
import com.tc.object.ObjectID;
import com.tc.object.locks.Notify;

import java.util.List;
import java.util.Set;

/**
 * Makes the part of a client transaction that goes to one server group.
 */
public class SplitClientTransactionFactory {

  public ClientTransaction newInstance(final ClientTransaction txn, final GroupID coordinator, final GroupID gid,
                                       final Set oids, final List<Notify> notifies, final long[] highWaterMarks,
                                       final Set<ObjectID> ignoredBroadcastIds) {
    return new SplitClientTransactionImpl(txn, coordinator, gid, oids, notifies, highWaterMarks, ignoredBroadcastIds);
  }
}
