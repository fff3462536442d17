// Stand-in for the search library: where it takes its loggers from.
package com.terracottatech.search;

public interface LoggerFactory {

  Logger getLogger(String name);

  Logger getLogger(Class c);
}
