// Stand-in for the host's concurrent map bounded in bytes: a put waits while the entries already hold more than the bound, until removals free room.
package com.tc.util.concurrent;

import com.tc.exception.TCRuntimeException;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BoundedBytesConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {

  private final long maxBytes;
  private long       bytes;

  public BoundedBytesConcurrentHashMap(long maxBytes) {
    this.maxBytes = maxBytes;
  }

  public abstract long getKeySize(K key);

  public abstract long getValueSize(V value);

  private synchronized void changeBy(long delta) {
    bytes += delta;
    if (delta < 0) notifyAll();
  }

  private synchronized void waitForRoom() {
    try {
      while (bytes > maxBytes) {
        wait();
      }
    } catch (InterruptedException e) {
      throw new TCRuntimeException(e);
    }
  }

  @Override
  public V put(K key, V value) {
    waitForRoom();
    V old = super.put(key, value);
    changeBy(getValueSize(value) - (old == null ? -getKeySize(key) : getValueSize(old)));
    return old;
  }

  @Override
  public V remove(Object key) {
    V old = super.remove(key);
    if (old != null) changeBy(-getKeySize((K) key) - getValueSize(old));
    return old;
  }

  @Override
  public Set<Map.Entry<K, V>> entrySet() {
    final Set<Map.Entry<K, V>> entries = super.entrySet();
    return new AbstractSet<Map.Entry<K, V>>() {
      @Override
      public Iterator<Map.Entry<K, V>> iterator() {
        final Iterator<Map.Entry<K, V>> it = entries.iterator();
        return new Iterator<Map.Entry<K, V>>() {
          private Map.Entry<K, V> last;

          @Override
          public boolean hasNext() {
            return it.hasNext();
          }

          @Override
          public Map.Entry<K, V> next() {
            return last = it.next();
          }

          @Override
          public void remove() {
            BoundedBytesConcurrentHashMap.this.remove(last.getKey(), last.getValue());
          }
        };
      }

      @Override
      public int size() {
        return entries.size();
      }
    };
  }

  @Override
  public boolean remove(Object key, Object value) {
    boolean removed = super.remove(key, value);
    if (removed) changeBy(-getKeySize((K) key) - getValueSize((V) value));
    return removed;
  }
}
