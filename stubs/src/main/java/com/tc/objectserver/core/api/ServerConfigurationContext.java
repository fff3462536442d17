// Stand-in for the host's server configuration context.
package com.tc.objectserver.core.api;

import com.tc.async.api.ConfigurationContext;
import com.tc.objectserver.search.IndexManager;

public interface ServerConfigurationContext extends ConfigurationContext {

  IndexManager getIndexManager();
}
