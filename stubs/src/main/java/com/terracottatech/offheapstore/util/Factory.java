// Stand-in for the off-heap store library: makes one instance of a configured part per call.
package com.terracottatech.offheapstore.util;

public interface Factory<T> {

  T newInstance();
}
