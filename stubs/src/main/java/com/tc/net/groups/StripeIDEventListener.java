// Stand-in for the host's listener to the stripe identities of the cluster.
package com.tc.net.groups;

import com.tc.net.StripeID;

public interface StripeIDEventListener {

  void notifyStripeIDCreated(StripeID stripeID);

  void notifyStripeIDMapReady();
}
