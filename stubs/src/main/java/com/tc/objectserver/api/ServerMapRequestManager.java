// Stand-in for the host's the manager of server map requests; handed on only.
package com.tc.objectserver.api;

public interface ServerMapRequestManager {
}
