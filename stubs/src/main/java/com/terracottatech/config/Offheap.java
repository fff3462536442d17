// Stand-in for the host's config schema type of the off-heap settings.
package com.terracottatech.config;

public interface Offheap {

  boolean getEnabled();

  String getMaxDataSize();
}
