// Stand-in for the off-heap store library: values encoded by a portability into pages of a page source.
package com.terracottatech.offheapstore.storage;

import com.terracottatech.offheapstore.paging.Page;
import com.terracottatech.offheapstore.paging.PageSource;
import com.terracottatech.offheapstore.storage.portability.Portability;
import com.terracottatech.offheapstore.util.Factory;

import java.nio.ByteBuffer;

public class OffHeapBufferHalfStorageEngine<T> implements HalfStorageEngine<T> {

  private final PageSource            source;
  private final Portability<? super T> portability;
  private final boolean                thief;
  private final boolean                victim;

  OffHeapBufferHalfStorageEngine(PageSource source, Portability<? super T> portability, boolean thief,
                                 boolean victim) {
    this.source = source;
    this.portability = portability;
    this.thief = thief;
    this.victim = victim;
  }

  /**
   * The pageSize argument is dropped here, and write gives each value a page of its own. The
   * library's engine instead packs values into a storage area that it grows in pages of that size.
   */
  public static <T> Factory<OffHeapBufferHalfStorageEngine<T>> createFactory(final PageSource source, int pageSize,
                                                                            final Portability<? super T> portability,
                                                                            final boolean thief,
                                                                            final boolean victim) {
    return new Factory<OffHeapBufferHalfStorageEngine<T>>() {
      @Override
      public OffHeapBufferHalfStorageEngine<T> newInstance() {
        return new OffHeapBufferHalfStorageEngine<T>(source, portability, thief, victim);
      }
    };
  }

  @Override
  public Page write(byte[] header, T value) {
    ByteBuffer encoded = ((Portability<T>) portability).encode(value).duplicate();
    Page page = source.allocate(header.length + encoded.remaining(), thief);
    if (page != null) {
      page.asByteBuffer().put(header).put(encoded);
    }
    return page;
  }

  @Override
  public T read(Page page, int headerLength) {
    ByteBuffer buffer = page.asByteBuffer();
    buffer.position(headerLength);
    return (T) portability.decode(buffer.slice());
  }

  @Override
  public void free(Page page) {
    source.free(page);
  }

  @Override
  public boolean isVictim() {
    return victim;
  }
}
