// Stand-in for the host's stage handler that hands arriving ticker tokens to their manager.
package com.tc.util.tickertoken.handler;

import com.tc.async.api.AbstractEventHandler;
import com.tc.async.api.EventContext;
import com.tc.util.tickertoken.TickerTokenManager;
import com.tc.util.tickertoken.msg.TickerTokenMessage;

public class TickerTokenMessageHandler extends AbstractEventHandler {

  private final TickerTokenManager manager;

  public TickerTokenMessageHandler(TickerTokenManager manager) {
    this.manager = manager;
  }

  public void handleEvent(EventContext context) {
    manager.receive((TickerTokenMessage) context);
  }
}
