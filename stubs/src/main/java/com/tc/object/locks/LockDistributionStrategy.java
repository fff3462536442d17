// Stand-in for the host's mapping of locks to server groups.
package com.tc.object.locks;

import com.tc.net.GroupID;

public interface LockDistributionStrategy {

  GroupID getGroupIDFor(LockID lockID);
}
