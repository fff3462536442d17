/*
 * Extends the server configuration context with the active server id manager and the group manager
 * used for messages between active servers.
 */
package com.tc.objectserver.core.api;

import com.tc.net.groups.ActiveServerIDManager;
import com.tc.net.groups.GroupManager;

/**
 * Server configuration context of an active-active server: also gives the active server of each group
 * and the group manager between the active servers.
 */
public interface EnterpriseServerConfigurationContext extends ServerConfigurationContext {

  ActiveServerIDManager getActiveServerIDManager();

  GroupManager getActiveServerGroupManager();

}
