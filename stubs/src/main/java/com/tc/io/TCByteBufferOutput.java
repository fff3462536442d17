// Stand-in for the host's message output buffer.
package com.tc.io;

public interface TCByteBufferOutput {

  void writeInt(int v);

  void writeBoolean(boolean v);

  void writeLong(long v);
}
