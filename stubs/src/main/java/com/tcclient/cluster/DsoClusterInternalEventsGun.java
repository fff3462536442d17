// Stand-in for the host's cluster event source.
package com.tcclient.cluster;

public interface DsoClusterInternalEventsGun {
}
