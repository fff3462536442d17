// Stand-in for the host's map that copies itself on each write; writes lock the map itself.
package com.tc.util.concurrent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CopyOnWriteArrayMap {

  private volatile Map map = new HashMap();

  public Object get(Object key) {
    return map.get(key);
  }

  public synchronized Object put(Object key, Object value) {
    Map copy = new HashMap(map);
    Object old = copy.put(key, value);
    map = copy;
    return old;
  }

  public synchronized Object remove(Object key) {
    Map copy = new HashMap(map);
    Object old = copy.remove(key);
    map = copy;
    return old;
  }

  public Collection values() {
    return Collections.unmodifiableCollection(map.values());
  }
}
