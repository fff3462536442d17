/*
 * Off-heap codec that stores a Long as a fixed 8-byte buffer.
 */
package com.tc.objectserver.storage.cache.offheap.api;

import com.terracottatech.offheapstore.storage.portability.Portability;

import java.nio.ByteBuffer;

/**
 * Stores a Long off-heap as its 8 bytes.
 */
public class LongPortability implements Portability<Long> {

  @Override
  public ByteBuffer encode(Long object) {
    // An absolute put leaves the position at 0, so all 8 bytes are readable.
    return ByteBuffer.allocate(8).putLong(0, object);
  }

  @Override
  public Long decode(ByteBuffer buffer) {
    // An absolute read does not move the caller's buffer position.
    return buffer.getLong(buffer.position());
  }

  @Override
  public boolean equals(Object value, ByteBuffer readBuffer) {
    return value instanceof Long && value.equals(decode(readBuffer));
  }
}
