// Stand-in for the host's ticker token processor: adds a ticker's state to a token.
package com.tc.util.tickertoken;

public interface TickerTokenProcessor {

  TickerToken processToken(TickerToken token);
}
