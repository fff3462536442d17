// Stand-in for the host's client state manager: what the clients hold.
package com.tc.objectserver.l1.api;

import java.util.Set;

public interface ClientStateManager {

  void addAllReferencedIdsTo(Set ids);
}
