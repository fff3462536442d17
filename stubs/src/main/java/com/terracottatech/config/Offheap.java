// Stand-in for the host's configuration schema: the server's off-heap element.
package com.terracottatech.config;

public interface Offheap {

  boolean getEnabled();

  String getMaxDataSize();
}
