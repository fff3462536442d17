// Stand-in for the host's network stack factory.
package com.tc.net.protocol;

public interface NetworkStackHarnessFactory {
}
