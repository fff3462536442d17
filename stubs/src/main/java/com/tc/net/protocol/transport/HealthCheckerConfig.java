// Stand-in for the host's health checker settings.
package com.tc.net.protocol.transport;

public interface HealthCheckerConfig {
}
