// Stand-in for the host's storage API: the environment that opens the server's databases.
package com.tc.objectserver.storage.api;

import com.tc.logging.TCLogger;
import com.tc.management.beans.object.ServerDBBackupMBean;
import com.tc.objectserver.persistence.api.ManagedObjectStoreStats;
import com.tc.objectserver.persistence.db.TCDatabaseException;
import com.tc.statistics.StatisticRetrievalAction;
import com.tc.util.sequence.MutableSequence;

import java.io.File;
import java.io.Writer;

public interface DBEnvironment {

  boolean open() throws TCDatabaseException;

  void close() throws TCDatabaseException;

  boolean isOpen();

  boolean isParanoidMode();

  File getEnvironmentHome();

  TCIntToBytesDatabase getClassDatabase() throws TCDatabaseException;

  TCLongDatabase getClientStateDatabase() throws TCDatabaseException;

  TCStringToStringDatabase getClusterStateStoreDatabase() throws TCDatabaseException;

  TCBytesToBytesDatabase getEvictableOidStoreDatabase() throws TCDatabaseException;

  TCBytesToBytesDatabase getMapsOidStoreDatabase() throws TCDatabaseException;

  TCBytesToBytesDatabase getObjectOidStoreDatabase() throws TCDatabaseException;

  TCBytesToBytesDatabase getOidStoreLogDatabase() throws TCDatabaseException;

  TCRootDatabase getRootDatabase() throws TCDatabaseException;

  TCLongToStringDatabase getStringIndexDatabase() throws TCDatabaseException;

  TCTransactionStoreDatabase getTransactionDatabase() throws TCDatabaseException;

  TCMapsDatabase getMapsDatabase() throws TCDatabaseException;

  TCLongToBytesDatabase getObjectDatabase() throws TCDatabaseException;

  PersistenceTransactionProvider getPersistenceTransactionProvider();

  MutableSequence getSequence(PersistenceTransactionProvider ptxp, TCLogger logger, String sequenceID, int startValue);

  void initBackupMbean(ServerDBBackupMBean mBean) throws TCDatabaseException;

  void initObjectStoreStats(ManagedObjectStoreStats objectStoreStats);

  StatisticRetrievalAction[] getSRAs();

  OffheapStats getOffheapStats();

  void printDatabaseStats(Writer writer) throws Exception;
}
