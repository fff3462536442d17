// Stand-in for the off-heap store library: one block of memory taken from a page source.
package com.terracottatech.offheapstore.paging;

import java.nio.ByteBuffer;

public final class Page {

  private final ByteBuffer buffer;
  final int                chunk;
  final int                address;
  final int                reserved;

  Page(ByteBuffer buffer, int chunk, int address, int reserved) {
    this.buffer = buffer;
    this.chunk = chunk;
    this.address = address;
    this.reserved = reserved;
  }

  public ByteBuffer asByteBuffer() {
    return buffer.duplicate();
  }

  public int size() {
    return buffer.capacity();
  }

  public int reservedSize() {
    return reserved;
  }
}
