// Stand-in for the off-heap store library: where the page source gets its large buffers.
package com.terracottatech.offheapstore.buffersource;

import java.nio.ByteBuffer;

public interface BufferSource {

  ByteBuffer allocateBuffer(int size);
}
