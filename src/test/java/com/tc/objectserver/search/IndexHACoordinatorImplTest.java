/*
 * Checks that a coordinator which has seen no state change writes every insert, replace,
 * putIfAbsent and remove to an on-disk journal instead of a searchable index. It then checks that
 * applyTempJournalsAndSwitch replays that journal through SEARCH_STAGE, deletes it, and sends
 * later writes straight to the index. L2IndexStateManagerImplTest reuses SEARCH_STAGE for its
 * passive coordinator.
 */
package com.tc.objectserver.search;

import static com.tc.objectserver.search.SearchTestSupport.attrs;
import static com.tc.objectserver.search.SearchTestSupport.search;
import static com.tc.objectserver.search.SearchTestSupport.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tc.async.api.EventContext;
import com.tc.async.api.Sink;
import com.tc.object.ObjectID;
import com.terracottatech.search.IndexException;
import com.terracottatech.search.NVPair;
import com.terracottatech.search.ValueID;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IndexHACoordinatorImplTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** The host's search stage: runs each replayed index change. */
  static final Sink SEARCH_STAGE = new Sink() {
    @Override
    public void add(EventContext context) {
      // The context runs on the calling thread, so replay has finished by the time
      // applyTempJournalsAndSwitch returns. add cannot throw a checked exception, so an
      // IndexException is rethrown as an AssertionError.
      try {
        ((DirectExecuteSearchContext) context).execute();
      } catch (IndexException e) {
        throw new AssertionError(e);
      }
    }

    @Override
    public boolean addLossy(EventContext context) {
      // Never drops a context: a lossy add runs like an ordinary one and always reports success.
      add(context);
      return true;
    }
  };

  @Test
  public void journaledChangesAreReplayedIntoLuceneAtTheSwitch() throws Exception {
    IndexHACoordinatorImpl ihc = new IndexHACoordinatorImpl(tmp.getRoot(), SEARCH_STAGE, null, null);
    SearchTestSupport.CountingContext ctx = new SearchTestSupport.CountingContext();
    ObjectID seg = new ObjectID(5);
    ihc.insert("cars", "a", new ValueID(1), attrs("make", "fiat"), seg, ctx);
    ihc.insert("cars", "b", new ValueID(2), attrs("make", "saab"), seg, ctx);
    ihc.replace("cars", "b", new ValueID(3), new ValueID(2), attrs("make", "fiat"), seg, ctx);
    ihc.putIfAbsent("cars", "c", new ValueID(4), attrs("make", "fiat"), seg, ctx);
    ihc.remove("cars", "a", seg, ctx);
    // All five operations report to the context, even though nothing is searchable yet.
    assertEquals(5, ctx.processed.get());
    File journalDir = new File(tmp.getRoot(), "journal");
    assertTrue(journalDir.list().length > 0);
    // No index exists before the switch, although the journal directory already holds files.
    assertEquals(0, ihc.getSearchIndexNames().length);

    ihc.applyTempJournalsAndSwitch();

    assertFalse(journalDir.exists());
    // Replay order matters. a is inserted and then removed, b's value is replaced with make fiat,
    // and c is added, so the fiat search must give exactly b and c.
    assertEquals(set("b", "c"), search(ihc, "cars", new NVPair("make", "fiat")));
    ihc.insert("cars", "d", new ValueID(5), attrs("make", "fiat"), seg, ctx);
    assertEquals(set("b", "c", "d"), search(ihc, "cars", new NVPair("make", "fiat")));
    ihc.shutdown();
  }
}
