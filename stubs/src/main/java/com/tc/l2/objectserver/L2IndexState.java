// Stand-in for the host's index sync state of one peer server.
package com.tc.l2.objectserver;

public interface L2IndexState {
}
