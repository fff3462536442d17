// Stand-in for the host's session provider.
package com.tc.object.session;

public interface SessionProvider {
}
