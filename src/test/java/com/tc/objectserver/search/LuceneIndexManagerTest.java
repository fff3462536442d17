/*
 * Tests LuceneIndexManager directly. Inserts into one cache are found by attribute and by an empty
 * criteria list, remove takes out one key, and clear takes out only the entries of one segment
 * ObjectID. A second test checks that the constructor refuses two conflicting directory settings
 * given as system properties.
 */
package com.tc.objectserver.search;

import static com.tc.objectserver.search.SearchTestSupport.attrs;
import static com.tc.objectserver.search.SearchTestSupport.search;
import static com.tc.objectserver.search.SearchTestSupport.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tc.object.ObjectID;
import com.terracottatech.search.NVPair;
import com.terracottatech.search.ValueID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LuceneIndexManagerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void insertedEntriesAreFoundByAttributeAndTakenOutByRemoveAndClear() throws Exception {
    LuceneIndexManager mgr = new LuceneIndexManager(tmp.getRoot(), false, null);
    mgr.init();
    SearchTestSupport.CountingContext ctx = new SearchTestSupport.CountingContext();
    mgr.insert("people", "ann", new ValueID(1), attrs("city", "Oslo"), new ObjectID(10), ctx);
    mgr.insert("people", "bob", new ValueID(2), attrs("city", "Rome"), new ObjectID(20), ctx);
    mgr.insert("people", "cid", new ValueID(3), attrs("city", "Oslo"), new ObjectID(10), ctx);
    assertEquals(3, ctx.processed.get());

    assertEquals(set("ann", "cid"), search(mgr, "people", new NVPair("city", "Oslo")));
    // With no criteria, every entry of the cache matches.
    assertEquals(set("ann", "bob", "cid"), search(mgr, "people"));

    mgr.remove("people", "ann", new ObjectID(10), ctx);
    assertEquals(set("cid"), search(mgr, "people", new NVPair("city", "Oslo")));

    // Clearing segment 10 removes cid, the only entry left there, and keeps bob, which was
    // inserted under segment 20.
    mgr.clear("people", new ObjectID(10), ctx);
    assertEquals(set("bob"), search(mgr, "people"));
    mgr.shutdown();
  }

  @Test
  public void ramAndOffHeapDirectoriesTogetherAreRefused() {
    System.setProperty("com.tc.search.lucene.use.ram.directory", "true");
    System.setProperty("com.tc.search.lucene.use.offHeap.directory", "true");
    try {
      new LuceneIndexManager(tmp.getRoot(), false, null);
      fail();
    } catch (AssertionError e) {
      assertEquals("Can't have both Ram Directory and OffHeap Directory enabled !", e.getMessage());
    } finally {
      // Cleared in finally so the properties never reach other tests in the same JVM.
      System.clearProperty("com.tc.search.lucene.use.ram.directory");
      System.clearProperty("com.tc.search.lucene.use.offHeap.directory");
    }
  }
}
