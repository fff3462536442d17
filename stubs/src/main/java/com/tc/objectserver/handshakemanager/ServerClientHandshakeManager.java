// Stand-in for the host's the client handshake manager; handed on only.
package com.tc.objectserver.handshakemanager;

public interface ServerClientHandshakeManager {
}
