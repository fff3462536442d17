/*
 * Layers an off-heap cache over another DBEnvironment: most database getters and lifecycle queries
 * pass straight to the delegate, while the object and maps databases are off-heap wrappers built
 * in open() around the delegate's own. Calls must follow the lifecycle order: open() must return
 * true before getObjectDatabase or getMapsDatabase, whose assertions fail otherwise, and before
 * initObjectStoreStats, which uses the event manager open() creates. close() shuts the delegate
 * first, then off-heap storage and the cached object database, and drops the memory-event
 * listener. Statistics actions and dump output merge the delegate's data with the off-heap parts.
 */
package com.tc.objectserver.storage.cache;

import com.tc.async.api.Sink;
import com.tc.handler.CallbackDumpAdapter;
import com.tc.logging.DumpHandlerStore;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.management.beans.object.ServerDBBackupMBean;
import com.tc.objectserver.persistence.api.ManagedObjectStoreStats;
import com.tc.objectserver.persistence.db.TCDatabaseException;
import com.tc.objectserver.storage.api.DBEnvironment;
import com.tc.objectserver.storage.api.OffheapStats;
import com.tc.objectserver.storage.api.PersistenceTransactionProvider;
import com.tc.objectserver.storage.api.TCBytesToBytesDatabase;
import com.tc.objectserver.storage.api.TCIntToBytesDatabase;
import com.tc.objectserver.storage.api.TCLongDatabase;
import com.tc.objectserver.storage.api.TCLongToBytesDatabase;
import com.tc.objectserver.storage.api.TCLongToStringDatabase;
import com.tc.objectserver.storage.api.TCMapsDatabase;
import com.tc.objectserver.storage.api.TCRootDatabase;
import com.tc.objectserver.storage.api.TCStringToStringDatabase;
import com.tc.objectserver.storage.api.TCTransactionStoreDatabase;
import com.tc.objectserver.storage.cache.offheap.OffHeapCacheConfig;
import com.tc.objectserver.storage.cache.offheap.OffHeapEventManagerImpl;
import com.tc.objectserver.storage.cache.offheap.OffHeapEventsListenerImpl;
import com.tc.objectserver.storage.cache.offheap.OffHeapNonPersistenceTCObjectDatabase;
import com.tc.objectserver.storage.cache.offheap.OffHeapTCMapsDatabase;
import com.tc.objectserver.storage.cache.offheap.OffHeapTCObjectDatabase;
import com.tc.objectserver.storage.cache.offheap.api.OffHeapEventManager;
import com.tc.objectserver.storage.cache.offheap.api.OffHeapEventsListener;
import com.tc.objectserver.storage.cache.offheap.api.OffheapStorageManager;
import com.tc.statistics.StatisticRetrievalAction;
import com.tc.statistics.retrieval.actions.SRAOffHeapTotalOccupiedSize;
import com.tc.stats.counter.sampled.SampledCounter;
import com.tc.text.PrettyPrintable;
import com.tc.text.PrettyPrinter;
import com.tc.util.Assert;
import com.tc.util.sequence.MutableSequence;
import com.terracottatech.config.Offheap;

import java.io.File;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class CachedDBEnvironment implements DBEnvironment, PrettyPrintable {

  /**
   * Receives every call that this layer does not cache, and also supplies the backing object and
   * maps databases.
   */
  private final DBEnvironment                   delegateDbEnv;

  private final OffHeapCacheConfig              offHeapCacheConfig;
  private final Sink                            nonPersistenceCommitSink;
  /**
   * Set by open(), cleared by close(); getObjectDatabase and the stats object read it.
   */
  private OffHeapTCObjectDatabase               cachedObjectDatabase;
  private OffHeapTCMapsDatabase                 cachedMapDatabase;

  private final OffheapStorageManager           offHeapStorageManager;
  /**
   * Built over whatever cachedObjectDatabase is at creation time; open() rebuilds it so it refers
   * to the database created there.
   */
  private OffheapStatsImpl                      offheapStats;

  private final SampledCounter                  l2FaultFromOffheap;
  private final SampledCounter                  l2FlushFromOffheap;

  /**
   * These actions are appended after the delegate's own in getSRAs.
   */
  private final List<StatisticRetrievalAction>  offheapSras                 = new ArrayList<StatisticRetrievalAction>();
  /**
   * One instance for the whole lifetime, so the unregister call in close() removes exactly the
   * listener registered in initObjectStoreStats.
   */
  private final OffHeapEventsListener           offHeapEventsListener       = new OffHeapEventsListenerImpl();
  /**
   * Written inside synchronized open() but read by initObjectStoreStats and close(), which take no
   * lock; volatile makes the write visible to them.
   */
  private volatile OffHeapEventManager          offHeapMemoryManager;

  private static final TCLogger                 logger                      = TCLogging
                                                                                .getLogger(CachedDBEnvironment.class);

  public CachedDBEnvironment(DBEnvironment dbEnv, Offheap offHeap, DumpHandlerStore dumpHandlerStore,
                             OffheapStorageManager offHeapStorageManager, Sink offHeapNonPersistenceCommitSink,
                             SampledCounter l2FaultFromOffheap, SampledCounter l2FlushFromOffheap) {
    // The constructor requires off-heap to be enabled; the config below copies that flag and the
    // configured maximum data size.
    Assert.eval(offHeap.getEnabled());

    this.delegateDbEnv = dbEnv;
    this.offHeapCacheConfig = new OffHeapCacheConfig(offHeap.getEnabled(), offHeap.getMaxDataSize());
    this.nonPersistenceCommitSink = offHeapNonPersistenceCommitSink;
    this.offHeapStorageManager = offHeapStorageManager;
    this.l2FaultFromOffheap = l2FaultFromOffheap;
    this.l2FlushFromOffheap = l2FlushFromOffheap;

    offheapSras.add(new SRAOffHeapTotalOccupiedSize(this.offHeapStorageManager));
    // Registers this environment for diagnostic dumps; the adapter calls back into prettyPrint
    // below.
    dumpHandlerStore.registerForDump(new CallbackDumpAdapter(this));

    logger.info("Using Cache-DBEnvironment");
  }

  @Override
  public void close() throws TCDatabaseException {
    // Closed outside the try, so a TCDatabaseException from the delegate propagates as is;
    // failures from the off-heap parts are rewrapped keeping only their message.
    delegateDbEnv.close();
    try {
      offHeapStorageManager.close();
      cachedObjectDatabase.close();

      // Relies on initObjectStoreStats having registered this listener on the manager created in
      // open().
      offHeapMemoryManager.unregisterForMemoryEvents(offHeapEventsListener);

      cachedObjectDatabase = null;
    } catch (Exception e) {
      throw new TCDatabaseException(e.getMessage());
    }
  }

  @Override
  public TCIntToBytesDatabase getClassDatabase() throws TCDatabaseException {
    return delegateDbEnv.getClassDatabase();
  }

  @Override
  public TCLongDatabase getClientStateDatabase() throws TCDatabaseException {
    return delegateDbEnv.getClientStateDatabase();
  }

  @Override
  public TCStringToStringDatabase getClusterStateStoreDatabase() throws TCDatabaseException {
    return delegateDbEnv.getClusterStateStoreDatabase();
  }

  @Override
  public File getEnvironmentHome() {
    return delegateDbEnv.getEnvironmentHome();
  }

  @Override
  public TCBytesToBytesDatabase getEvictableOidStoreDatabase() throws TCDatabaseException {
    return delegateDbEnv.getEvictableOidStoreDatabase();
  }

  @Override
  public synchronized TCMapsDatabase getMapsDatabase() {
    // Holds only after a successful open(); a false return from the delegate's open leaves this
    // field null.
    Assert.eval(this.cachedMapDatabase != null);
    return cachedMapDatabase;
  }

  private OffHeapTCMapsDatabase createTCMapsDatabase() throws TCDatabaseException {
    // The off-heap maps database wraps the delegate's maps database and shares this environment's
    // cache config and storage manager.
    TCMapsDatabase mapsDatabase = delegateDbEnv.getMapsDatabase();
    return new OffHeapTCMapsDatabase(offHeapCacheConfig, mapsDatabase, this.offHeapStorageManager);
  }

  @Override
  public TCBytesToBytesDatabase getMapsOidStoreDatabase() throws TCDatabaseException {
    return delegateDbEnv.getMapsOidStoreDatabase();
  }

  @Override
  public synchronized TCLongToBytesDatabase getObjectDatabase() {
    Assert.eval(this.cachedObjectDatabase != null);
    return cachedObjectDatabase;
  }

  private OffHeapTCObjectDatabase createTCObjectDatabase() throws TCDatabaseException {
    TCLongToBytesDatabase objectDatabase = delegateDbEnv.getObjectDatabase();

    // In paranoid mode the off-heap cache sits directly on the delegate's object database;
    // otherwise a non-persistence database is inserted between them, fed by a fresh lazy
    // transaction provider and the commit sink.
    if (isParanoidMode()) {
      return new OffHeapTCObjectDatabase(offHeapCacheConfig, objectDatabase, this.offHeapStorageManager,
                                         l2FaultFromOffheap, l2FlushFromOffheap);
    }

    OffHeapNonPersistenceTCObjectDatabase nonPersistenceTCObjDB = new OffHeapNonPersistenceTCObjectDatabase(
                                                                                                            objectDatabase,
                                                                                                            getPersistenceTransactionProvider(),
                                                                                                            this.nonPersistenceCommitSink);
    // The non-persistence database is passed twice: once as the backing database and once as a
    // separate argument of the off-heap database.
    return new OffHeapTCObjectDatabase(offHeapCacheConfig, nonPersistenceTCObjDB, offHeapStorageManager,
                                       nonPersistenceTCObjDB, l2FaultFromOffheap, l2FlushFromOffheap);
  }

  @Override
  public TCBytesToBytesDatabase getObjectOidStoreDatabase() throws TCDatabaseException {
    return delegateDbEnv.getObjectOidStoreDatabase();
  }

  @Override
  public TCBytesToBytesDatabase getOidStoreLogDatabase() throws TCDatabaseException {
    return delegateDbEnv.getOidStoreLogDatabase();
  }

  @Override
  public PersistenceTransactionProvider getPersistenceTransactionProvider() {
    // Returns a new wrapper on each call; transactions from it open a delegate transaction only
    // when their handle is first requested.
    return new CachePersistenceTransactionProvider(delegateDbEnv.getPersistenceTransactionProvider());
  }

  @Override
  public TCRootDatabase getRootDatabase() throws TCDatabaseException {
    return delegateDbEnv.getRootDatabase();
  }

  @Override
  public MutableSequence getSequence(PersistenceTransactionProvider ptxp, TCLogger logr, String sequenceID,
                                     int startValue) {
    return delegateDbEnv.getSequence(ptxp, logr, sequenceID, startValue);
  }

  @Override
  public TCLongToStringDatabase getStringIndexDatabase() throws TCDatabaseException {
    return delegateDbEnv.getStringIndexDatabase();
  }

  @Override
  public TCTransactionStoreDatabase getTransactionDatabase() throws TCDatabaseException {
    return delegateDbEnv.getTransactionDatabase();
  }

  @Override
  public void initBackupMbean(ServerDBBackupMBean mBean) throws TCDatabaseException {
    delegateDbEnv.initBackupMbean(mBean);
  }

  @Override
  public void initObjectStoreStats(ManagedObjectStoreStats objectStoreStats) {
    // Must follow a successful open(), which creates offHeapMemoryManager; the listener is
    // registered only after the store stats are handed over.
    offHeapMemoryManager.initObjectStoreStats(objectStoreStats);
    offHeapMemoryManager.registerForMemoryEvents(offHeapEventsListener);
  }

  @Override
  public boolean isOpen() {
    return delegateDbEnv.isOpen();
  }

  @Override
  public boolean isParanoidMode() {
    return delegateDbEnv.isParanoidMode();
  }

  @Override
  public synchronized boolean open() throws TCDatabaseException {
    boolean rv = delegateDbEnv.open();
    if (rv) {
      // Both cached databases are built only when the delegate opened; on false nothing here
      // changes and rv is returned as is.
      this.cachedObjectDatabase = createTCObjectDatabase();
      this.cachedMapDatabase = createTCMapsDatabase();

      // Rebuilt here rather than reused, so the stats point at the object database just created
      // even if getOffheapStats ran earlier.
      initOffheapStats();

      // The event manager is given the configured maximum data size and the stats object built on
      // the line above.
      offHeapMemoryManager = new OffHeapEventManagerImpl(offHeapStorageManager, offHeapCacheConfig.getMaxDataSize(),
                                                         getOffheapStats());
    }
    return rv;
  }

  @Override
  public StatisticRetrievalAction[] getSRAs() {
    StatisticRetrievalAction[] delegateSras = delegateDbEnv.getSRAs();
    // Delegate actions come first, off-heap ones after; with 3 delegate actions and 1 off-heap
    // action the array has length 4 and the off-heap one sits at index 3.
    StatisticRetrievalAction[] sras = new StatisticRetrievalAction[delegateSras.length + offheapSras.size()];
    for (int i = 0; i < delegateSras.length; i++) {
      sras[i] = delegateSras[i];
    }
    for (int i = 0; i < offheapSras.size(); i++) {
      sras[i + delegateSras.length] = offheapSras.get(i);
    }
    return sras;
  }

  @Override
  public synchronized OffheapStats getOffheapStats() {
    // Creates the stats on demand if asked for before open(); open() later replaces them.
    if (offheapStats == null) {
      initOffheapStats();
    }
    return offheapStats;
  }

  private synchronized void initOffheapStats() {
    offheapStats = new OffheapStatsImpl(offHeapCacheConfig, cachedObjectDatabase, offHeapStorageManager);
  }

  @Override
  public synchronized PrettyPrinter prettyPrint(PrettyPrinter out) {

    // Stats and the object database are printed only when present, since a dump can be taken
    // before open() or after close(); the storage manager is set in the constructor and printed
    // unconditionally.
    if (this.offheapStats != null) {
      this.offheapStats.prettyPrint(out);
    }
    offHeapStorageManager.prettyPrint(out);
    if (cachedObjectDatabase != null) {
      cachedObjectDatabase.prettyPrint(out);
    }

    return out;
  }

  @Override
  public void printDatabaseStats(Writer writer) throws Exception {
    delegateDbEnv.printDatabaseStats(writer);
  }
}
