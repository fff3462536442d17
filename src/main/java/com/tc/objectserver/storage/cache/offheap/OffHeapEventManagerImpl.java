/*
 * Watches off-heap memory use and the share of objects cached off-heap, reporting to registered
 * listeners through operator events. A daemon monitor thread starts when the first listener
 * registers and is stopped when the last one leaves or on shutdown. Those three calls are
 * synchronized, so at most one monitor is active. Each pass computes both percentages and fires an
 * event once per crossing. Otherwise it adds the figures to a time-limited log message, then
 * sleeps. initObjectStoreStats must be called before the monitor starts, since run asserts the
 * stats are set.
 */
package com.tc.objectserver.storage.cache.offheap;

import com.tc.logging.LossyTCLogger;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.objectserver.persistence.api.ManagedObjectStoreStats;
import com.tc.objectserver.storage.api.OffheapStats;
import com.tc.objectserver.storage.cache.offheap.api.OffHeapEventManager;
import com.tc.objectserver.storage.cache.offheap.api.OffHeapEventsListener;
import com.tc.objectserver.storage.cache.offheap.api.OffheapStorageManager;
import com.tc.properties.TCPropertiesImpl;
import com.tc.util.Assert;
import com.tc.util.Conversion;
import com.tc.util.concurrent.ThreadUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public class OffHeapEventManagerImpl implements OffHeapEventManager {
  /**
   * Percentage of maxSize at or above which the memory-usage event fires.
   */
  private final int                        threshold;
  private final int                        sleepTime;

  private final CopyOnWriteArrayList<OffHeapEventsListener> listeners    = new CopyOnWriteArrayList<OffHeapEventsListener>();
  private final OffheapStorageManager      offheapStorageManager;
  private final long                       maxSize;
  private final OffheapStats               offheapStats;
  private OffHeapMemoryMonitor monitor      = null;
  private volatile ManagedObjectStoreStats objectStoreStats;
  private final static TCLogger            LOGGER       = TCLogging.getLogger(OffHeapEventManagerImpl.class);

  private final LossyTCLogger              lossyLogger;

  public OffHeapEventManagerImpl(OffheapStorageManager offheapStorageManager, long maxSize, OffheapStats offheapStats) {
    this(offheapStorageManager, maxSize, offheapStats, TCPropertiesImpl.getProperties()
        .getInt("l2.offHeapCache.operator.event.generator.threshold"), TCPropertiesImpl.getProperties()
        .getInt("l2.offHeapCache.operator.event.generator.sleepInterval"));
  }

  public OffHeapEventManagerImpl(OffheapStorageManager offheapStorageManager, long maxSize,
                                 OffheapStats offheapStats, int threshold, int sleepInterval) {
    // The sleep interval must be greater than 1.
    Assert.eval(sleepInterval > 1);
    this.offheapStorageManager = offheapStorageManager;
    this.offheapStats = offheapStats;
    this.maxSize = maxSize;
    this.threshold = threshold;
    this.sleepTime = sleepInterval;
    // Logging interval in seconds, default 900. Zero or negative becomes Integer.MAX_VALUE, and
    // multiplying by 1000L as a long avoids int overflow, giving about 2.1e12 ms.
    int intervalSeconds = TCPropertiesImpl.getProperties().getInt("cvt.statistics.logging.interval", 900);
    if (intervalSeconds <= 0) {
      intervalSeconds = Integer.MAX_VALUE;
    }
    this.lossyLogger = new LossyTCLogger(LOGGER, intervalSeconds * 1000L, LossyTCLogger.LossyTCLoggerType.TIME_BASED);
  }

  @Override
  public void initObjectStoreStats(ManagedObjectStoreStats managedObjectStoreStats) {
    this.objectStoreStats = managedObjectStoreStats;
  }

  @Override
  public synchronized void registerForMemoryEvents(OffHeapEventsListener listener) {
    this.listeners.add(listener);
    startMonitorIfNecessary();
  }

  @Override
  public synchronized void unregisterForMemoryEvents(OffHeapEventsListener listener) {
    this.listeners.remove(listener);
    stopMonitorIfNecessary();
  }

  @Override
  public synchronized void shutdown() {
    if (monitor != null) {
      stopMonitorThread();
    }
  }

  private synchronized void startMonitorIfNecessary() {
    if (listeners.size() > 0 && monitor == null) {
      monitor = new OffHeapMemoryMonitor();
      Thread t = new Thread(monitor);
      t.setDaemon(true);
      t.setName("OffHeap Memory Monitor");
      t.start();
    }
  }

  private synchronized void stopMonitorIfNecessary() {
    if (listeners.size() == 0 && monitor != null) {
      stopMonitorThread();
    }
  }

  /**
   * Only sets the stop flag. The thread exits after its current pass and sleep and is not joined,
   * so a new monitor can start while the old one is still finishing.
   */
  private void stopMonitorThread() {
    monitor.stopMonitor();
    monitor = null;
  }

  private class OffHeapMemoryMonitor implements Runnable {
    private static final int  P25   = 25;
    private static final int  P50   = 50;
    private static final int  P75   = 75;
    /**
     * Volatile so the stop request made from another thread is seen by the loop.
     */
    private volatile boolean  done             = false;
    /**
     * Latch so the memory event fires once per crossing of the threshold rather than on every
     * pass.
     */
    private boolean           memUsedOpEventFired = false;
    boolean                   offheapObjectCachedp25 = false;
    boolean                   offheapObjectCachedp50 = false;
    boolean                   offheapObjectCachedp75 = false;

    @Override
    public void run() {
      Assert.assertNotNull(objectStoreStats);
      while (!done) {
        boolean canLossyLogNow = lossyLogger.isLoggingEnabledNow();
        String lossyLogMessage = "";
        final long allocatedSize = offheapStorageManager.getOffHeapTotalAllocatedSize();
        // Computed in double to avoid long overflow and truncation, e.g. 750 MB allocated of 1000
        // MB max gives 75.
        final int percentageUsed = (int) (100 * allocatedSize / (double) maxSize);
        // Falling below the threshold re-arms the latch; with threshold 80, readings 85, 90, 70,
        // 82 fire at 85 and again at 82.
        this.memUsedOpEventFired = (percentageUsed < threshold) ? false : memUsedOpEventFired;
        boolean fireEvent = canFireMemoryUsedOperatorEvent(percentageUsed);
        if (fireEvent) {
          for (OffHeapEventsListener listener : listeners) {
            listener.fireOffheapMemoryUsageEvent(allocatedSize, maxSize, percentageUsed);
            this.memUsedOpEventFired = true;
          }
        } else if (canLossyLogNow) {
          lossyLogMessage = lossyLogMessage + getMemoryUsedMessage(allocatedSize, percentageUsed);
        }

        // Float division: with zero objects, a positive cached count gives Infinity, cast to
        // Integer.MAX_VALUE and treated as at least 75. A zero count gives NaN, cast to 0.
        int offheapObjectCachedPercentage = (int) (((float) offheapStats.getOffheapObjectCachedCount() / objectStoreStats
            .getObjectCount()) * 100);
        fireEvent = canFireObjectCachedOperatorEvent(offheapObjectCachedPercentage);
        if (fireEvent) {
          for (OffHeapEventsListener listener : listeners) {
            listener.fireOffheapObjectCachedEvent(offheapObjectCachedPercentage);
          }
        } else if (canLossyLogNow) {
          lossyLogMessage = lossyLogMessage + getObjectCachedMessage(offheapObjectCachedPercentage);
        }
        // The message holds only the parts whose event did not fire this pass and is logged once
        // per lossy interval.
        if(canLossyLogNow) {
          lossyLogger.info(lossyLogMessage);
        }
        ThreadUtil.reallySleep(sleepTime);
      }
    }

    private String getObjectCachedMessage(int offheapObjectCachedPercentage) {
      return new StringBuilder("OffHeap has cached ").append(offheapObjectCachedPercentage).append("% of Objects")
          .append("; ").toString();
    }

    private String getMemoryUsedMessage(final long allocatedSize, final int percentageUsed) {
      // If size formatting throws, the message falls back to raw byte counts.
      try {
        return "OffHeap Memory usage - Allocated : "
               + Conversion.memoryBytesAsSize(allocatedSize) + ", Max Size: "
               + Conversion.memoryBytesAsSize(maxSize) + ", Percentage Used: "
               + percentageUsed + "; ";
      } catch (Exception e) {
        return "OffHeap Memory usage - Allocated : " + allocatedSize
               + ", Max Size: " + maxSize + ", Percentage Used: " + percentageUsed + "; ";
      }
    }

    /**
     * Bands are 75 and above, 50 to 54, and 25 to 29, and only one band flag is set at a time.
     * Readings 26, 40, 27, 52, 27 fire at 26, 52 and the last 27. Values outside a band leave the
     * flags as they are.
     */
    private boolean canFireObjectCachedOperatorEvent(int offheapObjectCachedPercentage) {
      boolean fireEvent = false;
      if (offheapObjectCachedPercentage >= P75) {
        if (!offheapObjectCachedp75) {
          offheapObjectCachedp25 = false;
          offheapObjectCachedp50 = false;
          offheapObjectCachedp75 = true;
          fireEvent = true;
        }
      } else if ((offheapObjectCachedPercentage >= P50) && offheapObjectCachedPercentage < (P50 + 5)) {
        if (!offheapObjectCachedp50) {
          offheapObjectCachedp25 = false;
          offheapObjectCachedp50 = true;
          offheapObjectCachedp75 = false;
          fireEvent = true;          
        }
      } else if ((offheapObjectCachedPercentage >= P25) && offheapObjectCachedPercentage < (P25 + 5)) {
        if (!offheapObjectCachedp25) {
          offheapObjectCachedp25 = true;
          offheapObjectCachedp50 = false;
          offheapObjectCachedp75 = false;
          fireEvent = true;
        }
      }
      return fireEvent;
    }

    private boolean canFireMemoryUsedOperatorEvent(int percentageUsed) {
      return !this.memUsedOpEventFired && (percentageUsed >= threshold);
    }

    public void stopMonitor() {
      this.done = true;
    }

  }
}
