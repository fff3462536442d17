// Stand-in for the host's manager of server map requests; handed on only.
package com.tc.objectserver.api;

public interface ServerMapRequestManager {
}
