// Stand-in for the host's ticker token: a token passed around the tickers that collects their state.
package com.tc.util.tickertoken;

public interface TickerToken {

  int getPrimaryID();

  int getStartTick();

  void collectToken(int id, CollectContext context);

  boolean evaluateComplete();

  boolean evaluateEqual(TickerToken token);
}
