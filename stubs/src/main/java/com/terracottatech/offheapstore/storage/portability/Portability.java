// Stand-in for the off-heap store library: turns objects into the bytes kept off-heap and back.
package com.terracottatech.offheapstore.storage.portability;

import java.nio.ByteBuffer;

public interface Portability<T> {

  ByteBuffer encode(T object);

  T decode(ByteBuffer buffer);

  boolean equals(Object value, ByteBuffer readBuffer);
}
