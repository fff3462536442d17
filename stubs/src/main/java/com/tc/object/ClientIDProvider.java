// Stand-in for the host's source of this client's identity.
package com.tc.object;

import com.tc.net.ClientID;

public interface ClientIDProvider {

  ClientID getClientID();
}
