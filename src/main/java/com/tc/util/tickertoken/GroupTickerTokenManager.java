/*
 * Runs tickers across the groups. startTicker sends a trigger token round the ring in group order,
 * and each group processes the token and forwards it through the group manager. The starting group
 * then either cancels the ticker or schedules the next round on the daemon timer. Tickers are
 * indexed by name and by the tick number that tokens carry; a missing byTick entry drops late
 * tokens and pending rounds. initializeContext must run before any send, and each token class
 * needs a processor and a factory registered first.
 */
package com.tc.util.tickertoken;

import com.tc.async.api.ConfigurationContext;
import com.tc.async.api.PostInit;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.GroupID;
import com.tc.net.OrderedGroupIDs;
import com.tc.net.groups.GroupException;
import com.tc.net.groups.GroupManager;
import com.tc.objectserver.core.api.EnterpriseServerConfigurationContext;
import com.tc.util.tickertoken.msg.TickerTokenMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Passes ticker tokens round the groups in their order. The group that starts a ticker sends a new
 * token round every interval; each group adds its state through the processor registered for the
 * token's class. The ticker completes when a round comes back complete and equal to the round
 * before it.
 */
public class GroupTickerTokenManager implements TickerTokenManager, PostInit {

  private static final TCLogger                 logger     = TCLogging.getLogger(GroupTickerTokenManager.class);

  private final GroupID                         thisGroupID;
  private final long                            interval;
  private final OrderedGroupIDs                 orderedGroupIDs;
  private final Map<Class, TickerTokenProcessor> processors = new ConcurrentHashMap<Class, TickerTokenProcessor>();
  private final Map<Class, TickerTokenFactory>  factories  = new ConcurrentHashMap<Class, TickerTokenFactory>();
  private final Map<String, Ticker>             tickers    = new ConcurrentHashMap<String, Ticker>();
  private final Map<Integer, Ticker>            byTick     = new ConcurrentHashMap<Integer, Ticker>();
  private final AtomicInteger                   ticks      = new AtomicInteger();
  private final ScheduledExecutorService        timer      = Executors.newSingleThreadScheduledExecutor(r -> {
                                                               Thread t = new Thread(r, "Group ticker timer");
                                                               t.setDaemon(true);
                                                               return t;
                                                             });
  private GroupManager                          groupManager;

  public GroupTickerTokenManager(GroupID thisGroupID, long interval, OrderedGroupIDs orderedGroupIDs) {
    this.thisGroupID = thisGroupID;
    this.interval = interval;
    this.orderedGroupIDs = orderedGroupIDs;
  }

  public void initializeContext(ConfigurationContext context) {
    groupManager = ((EnterpriseServerConfigurationContext) context).getActiveServerGroupManager();
  }

  public void registerTickerTokenProcessor(Class tokenClass, TickerTokenProcessor processor) {
    processors.put(tokenClass, processor);
  }

  public void registerTickerTokenFactory(Class tokenClass, TickerTokenFactory factory) {
    factories.put(tokenClass, factory);
  }

  public TickerTokenHandle startTicker(String identifier, Class tokenClass) {
    Ticker ticker = new Ticker(identifier, tokenClass, ticks.incrementAndGet());
    tickers.put(identifier, ticker);
    // Both maps are filled before the first round, so a one-group ring, which completes inside
    // startRound, still finds the ticker.
    byTick.put(ticker.tick, ticker);
    startRound(ticker);
    return ticker;
  }

  public void cancelTicker(String identifier) {
    // A token still in flight is dropped when it returns, and an already scheduled startRound
    // finds no entry and does nothing.
    Ticker ticker = tickers.remove(identifier);
    if (ticker != null) {
      byTick.remove(ticker.tick);
      ticker.release();
    }
  }

  public void receive(TickerTokenMessage message) {
    TickerToken token = factories.get(message.getTickerToken().getClass()).createToken(message);
    // The primary ID marks the starting group: a token back at its starter ends the round, while
    // anywhere else it is processed and passed on.
    if (token.getPrimaryID() == thisGroupID.toInt()) {
      roundComplete(token);
    } else {
      visit(token);
    }
  }

  private void startRound(Ticker ticker) {
    // An identity check, so a scheduled round of a cancelled ticker stops here.
    if (byTick.get(ticker.tick) != ticker) { return; }
    visit(factories.get(ticker.tokenClass).createTriggerToken(thisGroupID.toInt(), ticker.tick,
                                                              orderedGroupIDs.length()));
  }

  private void visit(TickerToken token) {
    // The processor may return a new token, and the returned one is what gets forwarded.
    token = processors.get(token.getClass()).processToken(token);
    GroupID[] groups = orderedGroupIDs.getGroupIDs();
    // The next group wraps round: with three groups, the group at index 2 sends to index (2 + 1) %
    // 3 = 0.
    GroupID next = groups[(orderedGroupIDs.getGroupIDIndex(thisGroupID) + 1) % groups.length];
    // True only with a single group; the round then completes here without sending any message.
    if (next.equals(thisGroupID)) {
      roundComplete(token);
      return;
    }
    try {
      groupManager.sendTo(next, factories.get(token.getClass()).createMessage(token));
    } catch (GroupException e) {
      // A failed send is logged, not retried or rethrown.
      logger.warn("Could not pass the ticker token on to " + next, e);
    }
  }

  private void roundComplete(TickerToken token) {
    final Ticker ticker = byTick.get(token.getStartTick());
    if (ticker == null) { return; }
    // A round ends the ticker only when it is complete and equals the round before it. The first
    // round can never end it because lastRound is still null, so at least two rounds always run.
    if (token.evaluateComplete() && ticker.lastRound != null && token.evaluateEqual(ticker.lastRound)) {
      cancelTicker(ticker.identifier);
      return;
    }
    ticker.lastRound = token;
    // The next round starts interval milliseconds later on the timer thread, not on the thread
    // that delivered the token.
    timer.schedule(() -> startRound(ticker), interval, TimeUnit.MILLISECONDS);
  }

  private static final class Ticker implements TickerTokenHandle {

    private final String         identifier;
    private final Class          tokenClass;
    private final int            tick;
    /**
     * Written by one roundComplete and read by the next one, which may run on another thread.
     */
    private volatile TickerToken lastRound;
    private boolean              done;

    Ticker(String identifier, Class tokenClass, int tick) {
      this.identifier = identifier;
      this.tokenClass = tokenClass;
      this.tick = tick;
    }

    synchronized void release() {
      done = true;
      notifyAll();
    }

    public synchronized void waitTillComplete() {
      while (!done) {
        try {
          wait();
        } catch (InterruptedException e) {
          // On interrupt the flag is restored and the wait ends early, so a return does not prove
          // the ticker finished.
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }
}
