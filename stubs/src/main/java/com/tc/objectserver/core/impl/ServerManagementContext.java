// Stand-in for the host's management context of the object server.
package com.tc.objectserver.core.impl;

public class ServerManagementContext {
}
