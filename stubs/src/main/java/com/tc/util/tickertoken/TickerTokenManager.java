// Stand-in for the host's ticker token manager: starts tickers and takes the tokens that arrive.
package com.tc.util.tickertoken;

import com.tc.util.tickertoken.msg.TickerTokenMessage;

public interface TickerTokenManager {

  TickerTokenHandle startTicker(String identifier, Class tokenClass);

  void cancelTicker(String identifier);

  void receive(TickerTokenMessage message);
}
