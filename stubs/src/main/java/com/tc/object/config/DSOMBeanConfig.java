// Stand-in for the host's client management settings.
package com.tc.object.config;

public interface DSOMBeanConfig {
}
