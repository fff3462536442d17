package com.tc.net.groups;

import com.tc.net.GroupID;
import com.tc.net.NodeID;

/**
 * Tells which server is currently active in each server group.
 */
public interface ActiveServerIDManager {

  /**
   * Returns null while the group has no known active server.
   */
  NodeID getActiveServerIDFor(GroupID groupID);

}
