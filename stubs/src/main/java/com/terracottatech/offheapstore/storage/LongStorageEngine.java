// Stand-in for the off-heap store library: long keys kept as 8 bytes in front of each value.
package com.terracottatech.offheapstore.storage;

import com.terracottatech.offheapstore.paging.Page;
import com.terracottatech.offheapstore.util.Factory;

import java.nio.ByteBuffer;

public class LongStorageEngine<V> implements StorageEngine<Long, V> {

  private final HalfStorageEngine<V> values;

  LongStorageEngine(HalfStorageEngine<V> values) {
    this.values = values;
  }

  public static <V> Factory<LongStorageEngine<V>> createFactory(final Factory<? extends HalfStorageEngine<V>> values) {
    return new Factory<LongStorageEngine<V>>() {
      @Override
      public LongStorageEngine<V> newInstance() {
        return new LongStorageEngine<V>(values.newInstance());
      }
    };
  }

  @Override
  public Page writeMapping(Long key, V value) {
    return values.write(ByteBuffer.allocate(8).putLong(key).array(), value);
  }

  @Override
  public Long readKey(Page page) {
    return page.asByteBuffer().getLong(0);
  }

  @Override
  public V readValue(Page page) {
    return values.read(page, 8);
  }

  @Override
  public boolean equalsKey(Object key, Page page) {
    return readKey(page).equals(key);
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
