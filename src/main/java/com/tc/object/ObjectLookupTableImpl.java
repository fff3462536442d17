/*
 * Splits a set of object ids by the group number each id carries, building a fresh sorted map on
 * every call that the caller then owns.
 */
package com.tc.object;

import com.tc.net.GroupID;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Reads the owning group from the group number every ObjectID carries. It holds no state, so it is
 * safe to share between threads.
 */
public class ObjectLookupTableImpl implements ObjectLookupTable {

  @Override
  public SortedMap<GroupID, Set<ObjectID>> segregateObjectIDs2Groups(final Set<ObjectID> oids) {
    // TreeMap orders the result by GroupID, and an empty input gives an empty map.
    final SortedMap<GroupID, Set<ObjectID>> groups2Oids = new TreeMap<GroupID, Set<ObjectID>>();
    for (final ObjectID oid : oids) {
      final GroupID gid = new GroupID(oid.getGroupID());
      Set<ObjectID> groupOids = groups2Oids.get(gid);
      if (groupOids == null) {
        groupOids = new HashSet<ObjectID>();
        groups2Oids.put(gid, groupOids);
      }
      // Example: ids in groups 0, 1 and 0 give {0: two ids, 1: one id}.
      groupOids.add(oid);
    }
    return groups2Oids;
  }
}
