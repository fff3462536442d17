// Stand-in for the host's the server-wide statistics; handed on only.
package com.tc.objectserver.core.api;

public interface DSOGlobalServerStats {
}
