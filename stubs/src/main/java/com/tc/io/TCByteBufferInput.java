// Stand-in for the host's message input buffer.
package com.tc.io;

import java.io.IOException;

public interface TCByteBufferInput {

  int readInt() throws IOException;

  boolean readBoolean() throws IOException;

  long readLong() throws IOException;
}
