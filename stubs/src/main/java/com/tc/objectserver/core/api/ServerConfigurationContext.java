// Stand-in for the host's server configuration context.
package com.tc.objectserver.core.api;

import com.tc.async.api.ConfigurationContext;

public interface ServerConfigurationContext extends ConfigurationContext {
}
