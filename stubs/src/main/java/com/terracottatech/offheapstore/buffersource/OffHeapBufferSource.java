// Stand-in for the off-heap store library: buffers outside the Java heap.
package com.terracottatech.offheapstore.buffersource;

import java.nio.ByteBuffer;

public class OffHeapBufferSource implements BufferSource {

  @Override
  public ByteBuffer allocateBuffer(int size) {
    return ByteBuffer.allocateDirect(size);
  }
}
