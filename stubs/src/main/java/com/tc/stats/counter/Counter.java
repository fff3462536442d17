// Stand-in for the host's counter.
package com.tc.stats.counter;

public interface Counter {
}
