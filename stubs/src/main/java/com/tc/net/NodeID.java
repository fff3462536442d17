// Stand-in for the host's node identity: a server, a client or a server group.
package com.tc.net;

import java.io.Serializable;

public interface NodeID extends Serializable {
}
