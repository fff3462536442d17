// Stand-in for the host's instrumentation logger.
package com.tc.object.logging;

public interface InstrumentationLogger {
}
