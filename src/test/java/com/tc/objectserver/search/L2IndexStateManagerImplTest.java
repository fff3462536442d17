/*
 * Runs a whole index sync between two coordinators in one JVM. An active coordinator holds twenty
 * indexed entries, and L2IndexStateManagerImpl sends its index files over a group manager to a
 * passive coordinator. The passive applies each chunk and acknowledges it, while a listener
 * records the sync events in order. After the passive switches from journaling to its index, the
 * same attribute search must give the keys the active holds. The chunk size is set in a static
 * block so it is in place before any test of the class runs.
 */
package com.tc.objectserver.search;

import static com.tc.objectserver.search.SearchTestSupport.attrs;
import static com.tc.objectserver.search.SearchTestSupport.search;
import static com.tc.objectserver.search.SearchTestSupport.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tc.async.api.EventContext;
import com.tc.async.api.EventHandler;
import com.tc.async.impl.StageManagerImpl;
import com.tc.l2.context.StateChangedEvent;
import com.tc.l2.msg.IndexSyncMessage;
import com.tc.l2.objectserver.L2IndexStateListener;
import com.tc.l2.state.StateManager;
import com.tc.net.NodeID;
import com.tc.net.ServerID;
import com.tc.net.groups.NodesStore;
import com.tc.net.groups.TCGroupManagerImpl;
import com.tc.object.ObjectID;
import com.tc.objectserver.tx.ServerTransactionManager;
import com.tc.objectserver.tx.TxnsInSystemCompletionListener;
import com.tc.util.sequence.SequenceGenerator;
import com.terracottatech.search.NVPair;
import com.terracottatech.search.ValueID;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class L2IndexStateManagerImplTest {

  static {
    // small chunks, so files go out in several messages under the pending limit
    System.setProperty("com.tc.search.passive.max.chunk", "256");
  }

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void anActivesIndexIsSentInChunksAndThePassiveAnswersTheSameSearch() throws Exception {
    IndexHACoordinatorImpl active = new IndexHACoordinatorImpl(new File(tmp.getRoot(), "a"), null, null, null);
    // Only the active is moved to ACTIVE_COORDINATOR, so its inserts go straight into its index
    // and there are files to send.
    active.l2StateChanged(new StateChangedEvent(StateManager.START_STATE, StateManager.ACTIVE_COORDINATOR));
    SearchTestSupport.CountingContext ctx = new SearchTestSupport.CountingContext();
    for (int i = 0; i < 20; i++) {
      // Even numbers go to shelf even and odd numbers to shelf odd, so ten entries share each
      // value.
      active.insert("books", "b" + i, new ValueID(i), attrs("shelf", i % 2 == 0 ? "even" : "odd"), new ObjectID(1),
                    ctx);
    }
    final IndexHACoordinatorImpl passive = new IndexHACoordinatorImpl(new File(tmp.getRoot(), "p"),
                                                                      IndexHACoordinatorImplTest.SEARCH_STAGE, null,
                                                                      null);
    // Called before messages are routed, so the passive is prepared before the first chunk is
    // applied.
    passive.doSyncPrepare();

    NodesStore cluster = new NodesStore();
    TCGroupManagerImpl activeGroup = new TCGroupManagerImpl(null, null, new ServerID("active"), null, cluster, null);
    TCGroupManagerImpl passiveGroup = new TCGroupManagerImpl(null, null, new ServerID("passive"), null, cluster, null);
    final NodeID passiveID = passiveGroup.getLocalNodeID();
    // Every call on this transaction manager treats its first argument as a completion listener
    // and completes it at once, so the sync never waits for transactions.
    ServerTransactionManager txns = (ServerTransactionManager) Proxy
        .newProxyInstance(getClass().getClassLoader(), new Class[] { ServerTransactionManager.class },
                          (p, m, args) -> {
                            ((TxnsInSystemCompletionListener) args[0]).onCompletion();
                            return null;
                          });
    final L2IndexStateManagerImpl manager = new L2IndexStateManagerImpl(active, txns, new SequenceGenerator(),
                                                                        activeGroup);
    final List<String> events = new CopyOnWriteArrayList<String>();
    // The sync runs on other threads while the test polls, which is why the list is copy-on-write.
    manager.registerForL2IndexStateChangeEvents(new L2IndexStateListener() {
      public void indexSyncStartFor(NodeID node) {
        events.add("start");
      }

      public void indexFilesFor(NodeID node, int files) {
        events.add(files > 0 ? "files" : "no files");
      }

      public void indexSyncCompleteFor(NodeID node) {
        events.add("complete");
      }

      public void indexesInSyncOnNode(NodeID node) {
        events.add("in sync");
      }
    });

    // the passive applies each chunk on its sync stage and acknowledges it
    passiveGroup.routeMessages(IndexSyncMessage.class, new StageManagerImpl()
        .createStage("index_sync", new EventHandler() {
          public void handleEvent(EventContext context) {
            IndexSyncMessage msg = (IndexSyncMessage) context;
            passive.applyIndexSync(msg.getCachename(), msg.getIndexId(), msg.getFilename(), msg.getData(),
                                   msg.isTCFile(), msg.isLast());
            // Each chunk is acknowledged with its byte count only after it has been applied, which
            // keeps the sender under its pending limit.
            manager.receivedAck(passiveID, msg.getData().length);
          }
        }, 1, 0).getSink());

    assertTrue(manager.addL2(passiveID, StateManager.PASSIVE_UNINTIALIZED));
    manager.initiateIndexSync(passiveID);
    // Polls every 20 ms for up to 10 seconds. If complete never arrives, the equality check below
    // fails and shows the events seen so far.
    for (long end = System.currentTimeMillis() + 10000; !events.contains("complete")
                                                         && System.currentTimeMillis() < end;) {
      Thread.sleep(20);
    }
    // Expects exactly one start, one files event with a positive count and one complete, in that
    // order; no in sync event is expected.
    assertEquals("[start, files, complete]", events.toString());

    passive.applyTempJournalsAndSwitch();
    // The odd keys are b1 to b19. The TreeSet orders them as strings, so b11 to b19 come before
    // b3.
    assertEquals(set("b1", "b11", "b13", "b15", "b17", "b19", "b3", "b5", "b7", "b9"),
                 search(passive, "books", new NVPair("shelf", "odd")));
    active.shutdown();
    passive.shutdown();
  }
}
