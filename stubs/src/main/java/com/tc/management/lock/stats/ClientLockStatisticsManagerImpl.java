// Stand-in for the host's client lock statistics.
package com.tc.management.lock.stats;

import com.tc.management.ClientLockStatManager;
import com.tc.object.locks.LockDistributionStrategy;

public class ClientLockStatisticsManagerImpl implements ClientLockStatManager {

  public ClientLockStatisticsManagerImpl(LockDistributionStrategy strategy) {
  }
}
