// Stand-in for the host's session identity.
package com.tc.object.session;

public class SessionID {
}
