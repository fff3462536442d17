// Stand-in for the host's serialization contract of values carried in messages.
package com.tc.io;

import java.io.IOException;

public interface TCSerializable {

  void serializeTo(TCByteBufferOutput out);

  Object deserializeFrom(TCByteBufferInput in) throws IOException;
}
