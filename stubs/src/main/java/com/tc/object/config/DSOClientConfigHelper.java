// Stand-in for the host's client configuration.
package com.tc.object.config;

public interface DSOClientConfigHelper {
}
