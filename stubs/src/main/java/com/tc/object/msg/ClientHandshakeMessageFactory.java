// Stand-in for the host's handshake message factory.
package com.tc.object.msg;

public interface ClientHandshakeMessageFactory {
}
