/*
 * Builds an enterprise client over two server groups, a:9510 and b:9610. It checks that channels,
 * ID sequences, transaction and lock managers, and handshakes follow the group order. A second
 * test checks that an operator event fired through the global logger reaches the public
 * operator-events bean of the client's L1 management.
 */
package com.tc.object;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tc.client.ClientMode;
import com.tc.logging.TCLogging;
import com.tc.management.L1Management;
import com.tc.management.beans.MBeanNames;
import com.tc.management.beans.TerracottaOperatorEventsMBean;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.core.ConnectionAddressProvider;
import com.tc.net.core.ConnectionInfo;
import com.tc.net.protocol.clientgroup.ClientGroupMessageChannel;
import com.tc.net.protocol.tcm.CommunicationsManager;
import com.tc.object.bytecode.hook.impl.PreparedComponentsFromL2Connection;
import com.tc.object.config.ConnectionInfoConfig;
import com.tc.object.handshakemanager.ClientHandshakeCallback;
import com.tc.object.handshakemanager.ClientHandshakeManager;
import com.tc.object.idprovider.api.ObjectIDProvider;
import com.tc.object.idprovider.impl.RemoteObjectIDBatchSequenceProvider;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.net.DSOClientMessageChannel;
import com.tc.object.tx.ClientTransactionBatchWriter.FoldingConfig;
import com.tc.object.tx.RemoteTransactionManager;
import com.tc.object.tx.TransactionIDGenerator;
import com.tc.operatorevent.TerracottaOperatorEvent;
import com.tc.operatorevent.TerracottaOperatorEventLogging;
import com.tc.util.sequence.BatchSequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.management.NotificationEmitter;

import org.junit.Test;

public class EnterpriseAADSOClientBuilderTest {

  private static final GroupID G0 = new GroupID(0);
  private static final GroupID G1 = new GroupID(1);

  /**
   * One connection address per group, so the array index gives the group order.
   */
  private static ConnectionInfoConfig group(String host, int port) {
    return new ConnectionInfoConfig(new ConnectionInfo[] { new ConnectionInfo(host, port) });
  }

  @Test
  public void clientBuildsItsPartsOverTwoServerGroupsInTheHostsOrder() {
    PreparedComponentsFromL2Connection connection = new PreparedComponentsFromL2Connection(
        new ConnectionInfoConfig[] { group("a", 9510), group("b", 9610) });
    DSOClientBuilder builder = new EnterpriseDistributedObjectClient(null, null, null, connection, null, null, null,
                                                                     null, ClientMode.DSO_MODE, null)
        .createClientBuilder();

    CommunicationsManager comms = builder.createCommunicationsManager(null, null, null, null, 1, null, null, null,
                                                                      null, null);
    List<ConnectionAddressProvider> listened = new ArrayList<ConnectionAddressProvider>();
    // The listener is called once for each group, so two address providers are recorded.
    DSOClientMessageChannel channel = builder.createDSOClientMessageChannel(comms, connection, null, 3, 1000,
                                                                            listened::add);
    final ClientGroupMessageChannel groupChannel = (ClientGroupMessageChannel) channel.channel();
    // The first group in the list acts as coordinator.
    assertEquals(G0, groupChannel.getCoordinatorGroupID());
    assertArrayEquals(new GroupID[] { G0, G1 }, groupChannel.getOrderedGroupIDs().getGroupIDs());
    assertArrayEquals(new GroupID[] { G0, G1 }, channel.getGroupIDs());
    assertEquals(2, listened.size());

    // Each group gets one sequence, and the batch receiver is the provider of the second one.
    BatchSequence[] sequences = builder.createSequences(new RemoteObjectIDBatchSequenceProvider(), 1000);
    assertEquals(2, sequences.length);
    assertSame(builder.getBatchReceiver(sequences), sequences[1].getProvider());
    ObjectIDProvider ids = builder.createObjectIdProvider(sequences, null);
    // IDs alternate between the groups: (0,0), then (500,1), then (1,0). The first group's counter
    // moves from 0 to 1 between its turns.
    assertEquals(new ObjectID(0, 0), ids.next("first"));
    assertEquals(new ObjectID(500, 1), ids.next("second"));
    assertEquals(new ObjectID(1, 0), ids.next("third"));

    RemoteTransactionManager txManager = builder
        .createRemoteTransactionManager(null, null, new FoldingConfig(true, 10, 10), new TransactionIDGenerator(),
                                        null, channel, null, null, null, null);
    // These managers are only checked for being non-null. They are built on the channel and
    // transaction manager created above.
    assertNotNull(builder.createLockManager(channel, null, null, builder.createLockStatsManager(), null, null,
                                            builder.createClientGlobalTransactionManager(txManager, null), null));
    assertNotNull(builder.createRemoteObjectManager(null, channel, 500, null));

    // Records each unpaused node, the disconnected count passed in, and whether the group channel
    // was connected at that moment.
    final List<String> unpaused = new ArrayList<String>();
    ClientHandshakeCallback recorder = new ClientHandshakeCallback() {
      public void unpause(NodeID remoteNode, int disconnected) {
        unpaused.add(remoteNode + " " + disconnected + " " + groupChannel.isConnected());
      }

      public void pause(NodeID remoteNode, int disconnected) {
        //
      }

      public void initializeHandshake(NodeID thisNode, NodeID remoteNode, ClientHandshakeMessage message) {
        //
      }

      public void shutdown() {
        //
      }
    };
    List<ClientHandshakeCallback> callbacks = Collections.singletonList(recorder);
    ClientHandshakeManager handshakeManager = builder
        .createClientHandshakeManager(TCLogging.getLogger(getClass()), channel, null, null, null, null, "1",
                                      callbacks);
    handshakeManager.acknowledgeHandshake(G0);
    // The count passed to unpause drops from 1 to 0 as the two groups acknowledge in turn.
    handshakeManager.acknowledgeHandshake(G1);
    // the group channel follows the caller's callbacks, so it is connected only after the last one ran
    assertEquals(Arrays.asList("GroupID[0] 1 false", "GroupID[1] 0 false"), unpaused);
    assertTrue(groupChannel.isConnected());
    try {
      builder.createDSOClientMessageChannel(comms, connection, null, 3, 1000, listened::add);
      fail();
    } catch (AssertionError expected) {
      // the group layout is fixed once
    }
  }

  @Test
  public void eventsFiredAfterRegistrationReachTheClientsOperatorEventsBean() throws Exception {
    // Built without a connection, and its L1 management is created with every argument null.
    DSOClientBuilder builder = new EnterpriseAADSOClientBuilder(null);
    L1Management management = builder.createL1Management(null, null, null, null, null, null, null);
    builder.registerForOperatorEvents(management);
    List<Object> received = new ArrayList<Object>();
    ((NotificationEmitter) management.findMBean(MBeanNames.OPERATOR_EVENTS_PUBLIC, TerracottaOperatorEventsMBean.class))
        .addNotificationListener((n, h) -> received.add(n.getUserData()), null, null);
    TerracottaOperatorEvent event = new TerracottaOperatorEvent("disk full");
    TerracottaOperatorEventLogging.getEventLogger().fireOperatorEvent(event);
    // The listener is added after registerForOperatorEvents, and it receives the same event
    // instance exactly once as the notification's user data.
    assertEquals(Collections.singletonList(event), received);
  }
}
