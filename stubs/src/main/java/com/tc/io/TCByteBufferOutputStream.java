// Stand-in for the host's growing output buffer: writes big-endian values into a byte array.
package com.tc.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TCByteBufferOutputStream implements TCByteBufferOutput {

  private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  private final DataOutputStream      out   = new DataOutputStream(bytes);

  public void writeInt(int v) {
    try {
      out.writeInt(v);
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }

  public void writeBoolean(boolean v) {
    try {
      out.writeBoolean(v);
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }

  public void writeLong(long v) {
    try {
      out.writeLong(v);
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }

  public byte[] toArray() {
    return bytes.toByteArray();
  }
}
