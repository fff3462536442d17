// Stand-in for the host's sorted set of object ids, with a read-only form.
package com.tc.util;

import com.tc.object.ObjectID;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

public class ObjectIDSet extends TreeSet<ObjectID> {

  private boolean readOnly;

  public ObjectIDSet() {
    super();
  }

  public ObjectIDSet(Collection<? extends ObjectID> ids) {
    super(ids);
  }

  public static ObjectIDSet unmodifiableObjectIDSet(ObjectIDSet ids) {
    ObjectIDSet copy = new ObjectIDSet(ids);
    copy.readOnly = true;
    return copy;
  }

  private void checkWritable() {
    if (readOnly) throw new UnsupportedOperationException("read-only ObjectIDSet");
  }

  @Override
  public boolean add(ObjectID id) {
    checkWritable();
    return super.add(id);
  }

  @Override
  public boolean remove(Object o) {
    checkWritable();
    return super.remove(o);
  }

  @Override
  public void clear() {
    checkWritable();
    super.clear();
  }

  @Override
  public Iterator<ObjectID> iterator() {
    final Iterator<ObjectID> i = super.iterator();
    return new Iterator<ObjectID>() {
      public boolean hasNext() {
        return i.hasNext();
      }

      public ObjectID next() {
        return i.next();
      }

      public void remove() {
        checkWritable();
        i.remove();
      }
    };
  }
}
