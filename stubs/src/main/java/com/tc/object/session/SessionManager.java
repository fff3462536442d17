// Stand-in for the host's session manager.
package com.tc.object.session;

public interface SessionManager {
}
