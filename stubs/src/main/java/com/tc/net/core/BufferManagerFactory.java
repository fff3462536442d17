// Stand-in for the host's factory of connection buffer managers.
package com.tc.net.core;

public interface BufferManagerFactory {
}
