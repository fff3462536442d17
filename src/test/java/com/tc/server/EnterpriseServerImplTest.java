/*
 * Builds EnterpriseServerImpl from a two-line settings file in a temporary folder and checks two
 * things. First, that start is refused for lack of a product key before any DSO server is created.
 * Second, that registering the DSO beans adds the local DGC statistics bean for groups "a;b" but
 * not for "a".
 */
package com.tc.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tc.config.schema.setup.L2ConfigurationSetupManagerImpl;
import com.tc.lang.TCThreadGroup;
import com.tc.management.beans.L2MBeanNames;
import com.tc.management.beans.L2State;
import com.tc.net.protocol.transport.ConnectionPolicyImpl;
import com.tc.objectserver.mgmt.ObjectStatsRecorder;

import java.io.File;
import java.io.FileWriter;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnterpriseServerImplTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Writes l2.name and groups as key=value lines; JUnit's TemporaryFolder deletes the file after
   * each test.
   */
  private L2ConfigurationSetupManagerImpl config(String groups) throws Exception {
    File settings = tmp.newFile();
    try (FileWriter w = new FileWriter(settings)) {
      w.write("l2.name=a\ngroups=" + groups + "\n");
    }
    return new L2ConfigurationSetupManagerImpl(settings);
  }

  private EnterpriseServerImpl server(L2ConfigurationSetupManagerImpl config) {
    return new EnterpriseServerImpl(config, new TCThreadGroup("test"), new ConnectionPolicyImpl());
  }

  private MBeanServer registerDSOMBeans(String groups) throws Exception {
    L2ConfigurationSetupManagerImpl config = config(groups);
    EnterpriseServerImpl server = server(config);
    // Set by hand rather than through start, which the first test shows is refused under this
    // configuration.
    server.dsoServer = server.createDistributedObjectServer(config, null, null, null, new ObjectStatsRecorder(),
                                                            new L2State(), server);
    // newMBeanServer keeps no reference in the factory, so each call starts from an empty server
    // and the two checks below don't see each other's beans.
    MBeanServer mbs = MBeanServerFactory.newMBeanServer();
    server.registerDSOMBeans(null, null, mbs);
    return mbs;
  }

  @Test
  public void startIsRefusedByTheLicenceBeforeAnyServerWork() throws Exception {
    EnterpriseServerImpl server = server(config("a;b"));
    try {
      server.start();
      // fail throws AssertionError, which this catch does not take, so the test fails if start
      // returns normally.
      fail();
    } catch (IllegalStateException e) {
      assertTrue(e.getMessage().contains("No valid product key"));
    }
    // Shows that the refusal came before the DSO server was created.
    assertNull(server.dsoServer);
  }

  @Test
  public void activeActiveRegistersTheDsoAndLocalDgcStatsBeans() throws Exception {
    MBeanServer mbs = registerDSOMBeans("a;b");
    assertTrue(mbs.isRegistered(L2MBeanNames.DSO));
    assertTrue(mbs.isRegistered(L2MBeanNames.LOCAL_DGC_STATS));

    mbs = registerDSOMBeans("a");
    assertTrue(mbs.isRegistered(L2MBeanNames.DSO));
    assertFalse(mbs.isRegistered(L2MBeanNames.LOCAL_DGC_STATS));
  }
}
