// Stand-in for the host's client handshake message.
package com.tc.object.msg;

public interface ClientHandshakeMessage {

  void setServerHighWaterMark(long highWaterMark);
}
