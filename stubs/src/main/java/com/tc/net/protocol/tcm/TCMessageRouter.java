// Stand-in for the host's message router.
package com.tc.net.protocol.tcm;

public interface TCMessageRouter {
}
