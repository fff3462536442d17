// Stand-in for the host's message that carries a ticker token between servers.
package com.tc.util.tickertoken.msg;

import com.tc.net.groups.AbstractGroupMessage;
import com.tc.util.tickertoken.TickerToken;

public abstract class TickerTokenMessage extends AbstractGroupMessage {

  protected transient TickerToken token;

  public TickerTokenMessage(TickerToken token) {
    this.token = token;
  }

  public TickerToken getTickerToken() {
    return token;
  }
}
