// Stand-in for the off-heap store library: times each allocation of a wrapped buffer source, warns when one is slow, reports a critical one and then halts the VM if asked to.
package com.terracottatech.offheapstore.buffersource;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class TimingBufferSource implements BufferSource {

  private static final Logger LOGGER = Logger.getLogger(TimingBufferSource.class.getName());

  private final BufferSource  delegate;
  private final long          slowNanos;
  private final long          criticalNanos;
  private final boolean       haltOnCritical;

  public TimingBufferSource(BufferSource delegate, long slow, TimeUnit slowUnit, long critical, TimeUnit criticalUnit,
                            boolean haltOnCritical) {
    this.delegate = delegate;
    this.slowNanos = slowUnit.toNanos(slow);
    this.criticalNanos = criticalUnit.toNanos(critical);
    this.haltOnCritical = haltOnCritical;
  }

  @Override
  public ByteBuffer allocateBuffer(int size) {
    long start = System.nanoTime();
    ByteBuffer buffer = delegate.allocateBuffer(size);
    long elapsed = System.nanoTime() - start;
    long millis = TimeUnit.NANOSECONDS.toMillis(elapsed);
    if (elapsed > criticalNanos) {
      LOGGER.severe("Allocating " + size + " bytes took " + millis + " ms, over the critical limit");
      if (haltOnCritical) {
        Runtime.getRuntime().halt(1);
      }
    } else if (elapsed > slowNanos) {
      LOGGER.warning("Allocating " + size + " bytes took " + millis + " ms");
    }
    return buffer;
  }
}
