// Stand-in for the host's collector of garbage collection statistics.
package com.tc.objectserver.dgc.impl;

public class GCStatsEventPublisher {
}
