// Stand-in for the off-heap store library: each mapping in one page as key length, encoded key, encoded value.
package com.terracottatech.offheapstore.storage;

import com.terracottatech.offheapstore.paging.Page;
import com.terracottatech.offheapstore.paging.PageSource;
import com.terracottatech.offheapstore.storage.portability.Portability;
import com.terracottatech.offheapstore.util.Factory;

import java.nio.ByteBuffer;

public class OffHeapBufferStorageEngine<K, V> implements StorageEngine<K, V> {

  private final Portability<K>                    keys;
  private final OffHeapBufferHalfStorageEngine<V> values;

  OffHeapBufferStorageEngine(PageSource source, Portability<K> keys, Portability<V> values, boolean thief,
                             boolean victim) {
    this.keys = keys;
    this.values = new OffHeapBufferHalfStorageEngine<V>(source, values, thief, victim);
  }

  /**
   * The minPageSize and maxPageSize arguments are dropped here, and each mapping gets a page of
   * its own. The library's engine instead packs mappings into a storage area whose pages grow
   * between those two sizes.
   */
  public static <K, V> Factory<OffHeapBufferStorageEngine<K, V>> createFactory(final PageSource source,
                                                                               int minPageSize, int maxPageSize,
                                                                               final Portability<K> keys,
                                                                               final Portability<V> values,
                                                                               final boolean thief,
                                                                               final boolean victim) {
    return new Factory<OffHeapBufferStorageEngine<K, V>>() {
      @Override
      public OffHeapBufferStorageEngine<K, V> newInstance() {
        return new OffHeapBufferStorageEngine<K, V>(source, keys, values, thief, victim);
      }
    };
  }

  @Override
  public Page writeMapping(K key, V value) {
    ByteBuffer encoded = keys.encode(key).duplicate();
    ByteBuffer header = ByteBuffer.allocate(4 + encoded.remaining());
    header.putInt(encoded.remaining()).put(encoded);
    return values.write(header.array(), value);
  }

  private ByteBuffer keyBytes(Page page) {
    ByteBuffer buffer = page.asByteBuffer();
    int length = buffer.getInt(0);
    buffer.position(4).limit(4 + length);
    return buffer.slice();
  }

  @Override
  public K readKey(Page page) {
    return keys.decode(keyBytes(page));
  }

  @Override
  public V readValue(Page page) {
    return values.read(page, 4 + page.asByteBuffer().getInt(0));
  }

  @Override
  public boolean equalsKey(Object key, Page page) {
    return keys.equals(key, keyBytes(page));
  }

  @Override
  public void freeMapping(Page page) {
    values.free(page);
  }

  @Override
  public boolean isVictim() {
    return values.isVictim();
  }
}
