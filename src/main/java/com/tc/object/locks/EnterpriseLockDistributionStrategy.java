/*
 * Maps each lock to a server group from the lock id's hash alone, so every client with the same
 * ordered group list gets the same group. Notifies are sorted into per-group lists on the same
 * basis.
 */
package com.tc.object.locks;

import com.tc.net.GroupID;
import com.tc.net.OrderedGroupIDs;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Spreads locks over the server groups by the hash of the lock id, so every client maps a lock to the
 * same group.
 */
public class EnterpriseLockDistributionStrategy implements LockDistributionStrategy {

  private final OrderedGroupIDs groupIDs;

  public EnterpriseLockDistributionStrategy(final OrderedGroupIDs groupIDs) {
    this.groupIDs = groupIDs;
  }

  @Override
  public GroupID getGroupIDFor(final LockID lockID) {
    // The remainder is taken before abs, so it lies in (-n, n) and abs never sees
    // Integer.MIN_VALUE. For example, hash -7 with 3 groups gives -1 and then index 1. Zero groups
    // throws ArithmeticException.
    return groupIDs.getGroup(Math.abs(lockID.hashCode() % groupIDs.length()));
  }

  /**
   * The notifies by the group owning their lock, keyed only by groups with at least one notify.
   */
  public SortedMap<GroupID, List<Notify>> segregateNotifies2Groups(final List<Notify> notifies) {
    // Sorted by GroupID. Each list keeps its notifies in input order, duplicates included, and an
    // empty input gives an empty map.
    final SortedMap<GroupID, List<Notify>> groups2Notifies = new TreeMap<GroupID, List<Notify>>();
    for (final Notify notify : notifies) {
      final GroupID gid = getGroupIDFor(notify.getLockID());
      List<Notify> groupNotifies = groups2Notifies.get(gid);
      if (groupNotifies == null) {
        groupNotifies = new ArrayList<Notify>();
        groups2Notifies.put(gid, groupNotifies);
      }
      groupNotifies.add(notify);
    }
    return groups2Notifies;
  }
}
