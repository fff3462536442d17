// Stand-in for the host's input buffer: reads big-endian values from a byte array.
package com.tc.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class TCByteBufferInputStream implements TCByteBufferInput {

  private final DataInputStream in;

  public TCByteBufferInputStream(byte[] data) {
    this.in = new DataInputStream(new ByteArrayInputStream(data));
  }

  public int readInt() throws IOException {
    return in.readInt();
  }

  public boolean readBoolean() throws IOException {
    return in.readBoolean();
  }

  public long readLong() throws IOException {
    return in.readLong();
  }
}
