// Stand-in for the host's handle on a running ticker.
package com.tc.util.tickertoken;

public interface TickerTokenHandle {

  void waitTillComplete();
}
