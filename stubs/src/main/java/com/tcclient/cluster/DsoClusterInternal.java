// Stand-in for the host's cluster view of a client.
package com.tcclient.cluster;

public interface DsoClusterInternal {
}
