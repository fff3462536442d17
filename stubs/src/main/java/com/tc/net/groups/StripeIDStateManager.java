// Stand-in for the host's keeper of the stripe identities of the cluster.
package com.tc.net.groups;

public interface StripeIDStateManager {

  void registerForStripeIDEvents(StripeIDEventListener listener);
}
