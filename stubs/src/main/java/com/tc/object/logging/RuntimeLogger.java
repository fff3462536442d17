// Stand-in for the host's client runtime logger.
package com.tc.object.logging;

public interface RuntimeLogger {
}
