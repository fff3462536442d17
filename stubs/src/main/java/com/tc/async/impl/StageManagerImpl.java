// Stand-in for the host's stage manager: each stage hands its events, in order, to its handler on one daemon thread of its own.
package com.tc.async.impl;

import com.tc.async.api.AbstractEventHandler;
import com.tc.async.api.ConfigurationContext;
import com.tc.async.api.EventContext;
import com.tc.async.api.EventHandler;
import com.tc.async.api.PostInit;
import com.tc.async.api.Sink;
import com.tc.async.api.Stage;
import com.tc.async.api.StageManager;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StageManagerImpl implements StageManager {

  private static final TCLogger    logger = TCLogging.getLogger(StageManagerImpl.class);

  private final Map<String, Stage> stages = new ConcurrentHashMap<String, Stage>();
  private final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

  @Override
  public Stage createStage(final String name, final EventHandler handler, int threads, int maxSize) {
    // The threads and maxSize arguments are ignored here: each stage gets exactly one thread and
    // an unbounded queue, whereas the host's stage manager sizes a stage's worker threads and
    // queue by them.
    final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
      Thread t = new Thread(r, name);
      t.setDaemon(true);
      return t;
    });
    final Sink sink = new Sink() {
      @Override
      public void add(final EventContext context) {
        executor.execute(() -> {
          try {
            handler.handleEvent(context);
          } catch (Throwable t) {
            logger.error("Stage " + name + " failed on " + context, t);
          }
        });
      }

      @Override
      public boolean addLossy(EventContext context) {
        // Never drops an event and always returns true, whereas the host's lossy add can refuse an
        // event and return false.
        add(context);
        return true;
      }
    };
    handlers.add(handler);
    Stage stage = () -> sink;
    stages.put(name, stage);
    return stage;
  }

  public void startAll(ConfigurationContext context, List<PostInit> toInit) {
    for (EventHandler handler : handlers) {
      if (handler instanceof AbstractEventHandler) ((AbstractEventHandler) handler).initialize(context);
    }
    for (PostInit component : toInit) {
      component.initializeContext(context);
    }
  }

  @Override
  public Stage getStage(String name) {
    return stages.get(name);
  }
}
