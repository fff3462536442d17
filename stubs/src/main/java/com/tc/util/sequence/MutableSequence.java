// Stand-in for the host's persistent sequence.
package com.tc.util.sequence;

public interface MutableSequence {
}
