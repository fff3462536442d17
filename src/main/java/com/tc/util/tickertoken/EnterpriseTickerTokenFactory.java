/*
 * Supplies the enterprise token and message types. Outgoing tokens are wrapped in enterprise
 * messages, incoming messages give back the token they already carry, and trigger tokens are built
 * from an id, a tick value and a ticker count.
 */
package com.tc.util.tickertoken;

import com.tc.util.tickertoken.msg.TickerTokenMessage;

public class EnterpriseTickerTokenFactory implements TickerTokenFactory{

  public TickerTokenMessage createMessage(final TickerToken token) {
    return new EnterpriseTickerTokenMessage(token);
  }

  public TickerToken createToken(final TickerTokenMessage message) {
    return message.getTickerToken();
  }

  public TickerToken createTriggerToken(final int id, final int tickValue, final int tickerCount) {
    return new EnterpriseTickerToken(id,tickValue,tickerCount);
  }

}
