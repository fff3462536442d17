// Stand-in for the off-heap store library: byte arrays stored as they are.
package com.terracottatech.offheapstore.storage.portability;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ByteArrayPortability implements Portability<byte[]> {

  public static final ByteArrayPortability INSTANCE = new ByteArrayPortability();

  @Override
  public ByteBuffer encode(byte[] object) {
    return ByteBuffer.wrap(object);
  }

  @Override
  public byte[] decode(ByteBuffer buffer) {
    byte[] bytes = new byte[buffer.remaining()];
    buffer.get(bytes);
    return bytes;
  }

  @Override
  public boolean equals(Object value, ByteBuffer readBuffer) {
    return value instanceof byte[] && Arrays.equals((byte[]) value, decode(readBuffer));
  }
}
