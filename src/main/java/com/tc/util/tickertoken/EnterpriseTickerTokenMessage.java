/*
 * Custom Java serialization hooks for the ticker token message.
 */
package com.tc.util.tickertoken;

import com.tc.io.TCByteBufferInputStream;
import com.tc.io.TCByteBufferOutputStream;
import com.tc.util.tickertoken.msg.TickerTokenMessage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Carries an EnterpriseTickerToken from one group to the next. On the wire the token is written
 * with its own serializeTo and read back into a new EnterpriseTickerToken.
 */
public class EnterpriseTickerTokenMessage extends TickerTokenMessage {

  public EnterpriseTickerTokenMessage(TickerToken token) {
    super(token);
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    // Default fields are written first and the token bytes second; readObject must read them in
    // the same order.
    out.defaultWriteObject();
    TCByteBufferOutputStream buffer = new TCByteBufferOutputStream();
    ((EnterpriseTickerToken) token).serializeTo(buffer);
    // The cast requires the token to be an EnterpriseTickerToken; any other class throws
    // ClassCastException here.
    out.writeObject(buffer.toArray());
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    byte[] data = (byte[]) in.readObject();
    // Replaces the inherited token field with a new token rebuilt from the bytes.
    token = (TickerToken) new EnterpriseTickerToken().deserializeFrom(new TCByteBufferInputStream(data));
  }
}
