// Stand-in for the host's receiver of id batches.
package com.tc.util.sequence;

public interface BatchSequenceReceiver {
}
