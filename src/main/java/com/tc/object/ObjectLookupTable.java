package com.tc.object;

import com.tc.net.GroupID;

import java.util.Set;
import java.util.SortedMap;

/**
 * Tells which server group owns each object.
 */
public interface ObjectLookupTable {

  /**
   * The ids by owning group, keyed only by groups that own at least one of them.
   */
  SortedMap<GroupID, Set<ObjectID>> segregateObjectIDs2Groups(Set<ObjectID> oids);
}
