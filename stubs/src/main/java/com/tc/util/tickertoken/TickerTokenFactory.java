// Stand-in for the host's ticker token factory: makes tokens and the messages that carry them.
package com.tc.util.tickertoken;

import com.tc.util.tickertoken.msg.TickerTokenMessage;

public interface TickerTokenFactory {

  TickerTokenMessage createMessage(TickerToken token);

  TickerToken createToken(TickerTokenMessage message);

  TickerToken createTriggerToken(int id, int tickValue, int tickerCount);
}
