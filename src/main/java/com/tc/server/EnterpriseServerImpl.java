/*
 * Adds license expiry enforcement, a keychain-and-realm security manager and an enterprise object
 * server to the base server, and uses that object server's publishers for the management beans in
 * active-active mode. startServer checks the license before it delegates to the base start.
 * Depending on how near expiry is, the process exits at once, or a daemon timer logs warnings and
 * shuts the server down at the expiry date. createDistributedObjectServer stores the enterprise
 * server it builds in a field, and registerDSOMBeans reads that field in active-active mode, so
 * the object server must exist before beans are registered there.
 */
package com.tc.server;

import com.tc.async.api.Sink;
import com.tc.config.HaConfig;
import com.tc.config.HaConfigImpl;
import com.tc.config.schema.SecurityConfig;
import com.tc.config.schema.setup.L2ConfigurationSetupManager;
import com.tc.exception.TCRuntimeException;
import com.tc.lang.TCThreadGroup;
import com.tc.license.LicenseManager;
import com.tc.logging.CustomerLogging;
import com.tc.logging.TCLogger;
import com.tc.management.beans.L2MBeanNames;
import com.tc.management.beans.L2State;
import com.tc.management.beans.TCServerInfo;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.net.core.security.TCSecurityManagerImpl;
import com.tc.net.protocol.transport.ConnectionPolicy;
import com.tc.objectserver.core.api.ServerConfigurationContext;
import com.tc.objectserver.core.impl.ServerManagementContext;
import com.tc.objectserver.dgc.impl.GCStatsEventPublisher;
import com.tc.objectserver.impl.DistributedObjectServer;
import com.tc.objectserver.impl.EnterpriseDistributedObjectServer;
import com.tc.objectserver.mgmt.ObjectStatsRecorder;
import com.tc.operatorevent.TerracottaOperatorEventHistoryProvider;
import com.tc.security.PwProviderUtil;
import com.tc.stats.DSO;
import com.tc.stats.LocalDGCStats;
import com.tc.stats.api.DSOMBean;
import com.terracotta.management.keychain.KeyChain;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;

import org.terracotta.license.License;

public class EnterpriseServerImpl extends TCServerImpl {
  private static final TCLogger    consoleLogger = CustomerLogging.getConsoleLogger();
  /**
   * HA settings read from the same configuration manager that is passed to the constructor; they
   * decide which bean registration path runs.
   */
  protected final HaConfig                               haConfig;

  /**
   * Assigned only by createDistributedObjectServer and null until then.
   */
  private EnterpriseDistributedObjectServer enterpriseDistributedObjectServer;

  public EnterpriseServerImpl(final L2ConfigurationSetupManager configurationSetupManager,
                              final TCThreadGroup threadGroup, final ConnectionPolicy connectionPolicy) {
    super(configurationSetupManager, threadGroup, connectionPolicy);

    haConfig = new HaConfigImpl(configurationSetupManager);
  }

  /**
   * Builds the keychain and the realm from the implementation class names and URLs in the security
   * config. Any exception while creating them or the manager is rethrown unchecked as
   * TCRuntimeException, so no partly built manager is returned.
   */
  @Override
  protected TCSecurityManager createSecurityManager(final SecurityConfig securityConfig) {
    TCSecurityManagerImpl tcSecurityManager;
    try {

      KeyChain keyChain = TCSecurityManagerImpl.createKeyChain(securityConfig.getKeyChainImplClass(), securityConfig
          .getKeyChainUrl());
      tcSecurityManager = new TCSecurityManagerImpl(securityConfig, keyChain, TCSecurityManagerImpl.createRealm(
                                                                                                                   securityConfig
                                                                                                                       .getRealmImplClass(),
                                                                                                                   securityConfig
                                                                                                                       .getRealmUrl()));

    } catch (Exception e) {
      throw new TCRuntimeException(e);
    }
    // Registered as the password provider back end before it is returned.
    PwProviderUtil.setBackEnd(tcSecurityManager);
    return tcSecurityManager;
  }

  /**
   * The expiry check runs first; if the license has already expired the process exits and the base
   * start never runs.
   */
  @Override
  protected void startServer() throws Exception {
    License license = LicenseManager.getLicense();

    handleExpiration(license.expirationDate());

    super.startServer();
  }

  /**
   * Works from how far away expiry is: it exits now, or it schedules a shutdown at the expiry
   * instant plus warnings that match the time left.
   */
  private void handleExpiration(final Date expirationDate) throws Exception {
    // A null expiration date skips all expiry handling.
    if (expirationDate == null) { return; }
    long currentTime = System.currentTimeMillis();
    long expiredTime = expirationDate.getTime();
    // Ten days before expiry: 1000*60*60*24*10 = 864,000,000 ms. This fits in an int before it is
    // widened to long.
    long warningMark = expiredTime - (1000 * 60 * 60 * 24 * 10);
    // if the license is expired, we will kill L2 right away.
    if (currentTime >= expiredTime) {
      consoleLogger
          .error("Your product key expired on "
                 + expirationDate
                 + ". TERRACOTTA IS EXITING. Contact your Terracotta sales representative to learn how to enable licensed usage of this feature. For more information, visit Terracotta support at http://www.support.example.");
      System.exit(1);
    } else {
      // The daemon timer does not keep the JVM alive by itself. The shutdown task is scheduled for
      // the exact expiry date.
      Timer timer = new Timer("Expired L2 timer", true);
      timer.schedule(new L2ExpiredTask(expirationDate), expirationDate);
      // If more than ten days are left, hourly warnings begin at the ten-day mark. If between one
      // hour and ten days are left, hourly warnings start after three seconds. In the last hour a
      // single warning is logged now. Example: expiry in 5 days takes the middle branch.
      if (currentTime <= warningMark) {
        timer.scheduleAtFixedRate(new L2ExpiredWarningTask(expirationDate), warningMark - currentTime, 60 * 60 * 1000);
      } else if ((expiredTime - currentTime) > (60 * 60 * 1000)) {
        timer.scheduleAtFixedRate(new L2ExpiredWarningTask(expirationDate), 3000, 60 * 60 * 1000);
      } else {
        consoleLogger.warn(getExpiredWarning(expirationDate));
      }
    }
  }

  /**
   * Rounds the time left down to whole minutes and clamps negative values to zero, then picks a
   * wording. More than two hours shows hours only, and under one hour shows minutes only. Example:
   * 150 minutes gives 2 and 30, shown as "2 hour and 30 minutes"; 200 minutes gives "3 hours"; 45
   * minutes gives "45 minutes".
   */
  private String getExpiredWarning(final Date expiredDate) {
    long timeleftInMinutes = (expiredDate.getTime() - System.currentTimeMillis()) / (1000 * 60);
    timeleftInMinutes = (timeleftInMinutes > 0) ? timeleftInMinutes : 0;

    int remainingHours = (int) (timeleftInMinutes / 60);
    int remainingMinutes = (int) (timeleftInMinutes % 60);

    String timeRemaining = (remainingHours > 2) ? remainingHours + " hours"
        : ((remainingHours < 1) ? remainingMinutes + " minutes" : remainingHours + " hour and " + remainingMinutes
                                                                  + " minutes");

    return "Your license key is valid until " + expiredDate
           + ". You have " + timeRemaining
           + " remaining until the expiration date. When the expiration date is reached TERRACOTTA WILL CEASE FUNCTIONING.";
  }

  /**
   * Runs once on the daemon timer at the expiry instant, logs the expiry, and stops the enclosing
   * server through its shutdown method.
   */
  private class L2ExpiredTask extends TimerTask {
    private final Date expiredDate;

    public L2ExpiredTask(final Date expiredDate) {
      this.expiredDate = expiredDate;
    }

    @Override
    public void run() {
      consoleLogger
          .error("Your product key expired on "
                 + expiredDate
                 + ". TERRACOTTA IS EXITING. Contact your Terracotta sales representative to learn how to enable licensed usage of this feature. For more information, visit Terracotta support at http://www.support.example.");
      EnterpriseServerImpl.this.shutdown();
    }
  }

  /**
   * Repeats hourly. Each run recomputes the time left, so successive messages count down.
   */
  private class L2ExpiredWarningTask extends TimerTask {
    private final Date expiredDate;

    public L2ExpiredWarningTask(final Date expiredDate) {
      this.expiredDate = expiredDate;
    }

    @Override
    public void run() {
      consoleLogger.warn(getExpiredWarning(expiredDate));
    }
  }

  /**
   * In active-active mode the DSO bean gets its GC stats and operator event history from the
   * enterprise object server, and a separate local DGC stats bean is also registered. Otherwise
   * the base registration runs unchanged.
   */
  @Override
  protected void registerDSOMBeans(final ServerManagementContext mgmtContext, final ServerConfigurationContext configContext,
                                   final MBeanServer mBeanServer) throws NotCompliantMBeanException,
      InstanceAlreadyExistsException, MBeanRegistrationException {
    // in active-active mode the beans are backed by the enterprise server's publishers
    if (haConfig.isActiveActive()) {

      // Dereferences the field set in createDistributedObjectServer.
      GCStatsEventPublisher gcStatsPublisher = this.enterpriseDistributedObjectServer.getGcStatsEventPublisher();
      TerracottaOperatorEventHistoryProvider operatorEventHistoryProvider = this.enterpriseDistributedObjectServer
          .getOperatorEventsHistoryProvider();
      DSOMBean dsoBean = new DSO(mgmtContext, configContext, mBeanServer, gcStatsPublisher,
                                 operatorEventHistoryProvider, dsoServer.getOffheapStats());

      mBeanServer.registerMBean(dsoBean, L2MBeanNames.DSO);

      // This is a different publisher from the one given to the DSO bean, and it is exposed under
      // its own bean name.
      GCStatsEventPublisher gcStatsServerPublisher = this.enterpriseDistributedObjectServer.getLocalDGCStatsEventPublisher();
      LocalDGCStats localDGCStatsBean = new LocalDGCStats(gcStatsServerPublisher);

      mBeanServer.registerMBean(localDGCStatsBean, L2MBeanNames.LOCAL_DGC_STATS);
    } else {
      super.registerDSOMBeans(mgmtContext, configContext, mBeanServer);
    }
  }

  /**
   * Keeps the created server in a field for registerDSOMBeans. It passes the server's thread group
   * and the inherited security manager to the new server.
   */
  @Override
  protected DistributedObjectServer createDistributedObjectServer(final L2ConfigurationSetupManager configSetupManager,
                                                                  final ConnectionPolicy connectionPolicy, final Sink httpSink,
                                                                  final TCServerInfo serverInfo, final ObjectStatsRecorder objectStatsRecorder,
                                                                  final L2State l2State, final TCServerImpl serverImpl) {
    this.enterpriseDistributedObjectServer = new EnterpriseDistributedObjectServer(configSetupManager,
                                                                                   this.getThreadGroup(),
                                                                                   connectionPolicy, httpSink,
                                                                                   serverInfo, objectStatsRecorder,
                                                                                   l2State, this, this,
                                                                                   this.securityManager);
    return this.enterpriseDistributedObjectServer;
  }
}
