/*
 * Exercises JournalQueue and its reader. Entries come back in write order, nextEntry returns null
 * once the reader has caught up, and entries appended after that are still delivered to the same
 * reader.
 */
package com.tc.objectserver.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tc.object.ObjectID;
import com.terracottatech.search.ValueID;

import com.terracottatech.search.NVPair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JournalQueueTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void readerStopsWhenCaughtUpAndGoesOnFromThere() throws Exception {
    JournalQueue queue = new JournalQueue(new File(tmp.getRoot(), "cache"));
    queue.insert("k1", new ValueID(1), Collections.emptyList(), new ObjectID(7));
    JournalReader reader = queue.createReader();

    JournalQueue.UpsertJournalEntry first = (JournalQueue.UpsertJournalEntry) reader.nextEntry();
    assertEquals(JournalQueue.JournalCommand.INSERT, first.getCommand());
    assertEquals("k1", first.getKey());
    // Null here means caught up, not closed: the remove written next is read by this same reader.
    assertNull(reader.nextEntry());

    queue.remove("k1", new ObjectID(7));
    assertEquals(JournalQueue.JournalCommand.REMOVE, reader.nextEntry().getCommand());
    assertNull(reader.nextEntry());
    reader.close();
    queue.close();
  }

  @Test
  public void anAttributeListWrittenAgainIsReadAsItWasThen() throws Exception {
    JournalQueue queue = new JournalQueue(new File(tmp.getRoot(), "cache"));
    List<NVPair> attributes = new ArrayList<NVPair>(Collections.singletonList(new NVPair("make", "fiat")));
    queue.insert("k1", new ValueID(1), attributes, new ObjectID(7));
    // Changes the caller's list between the two inserts. The second entry is expected to carry the
    // list's contents as they were at its own insert.
    attributes.set(0, new NVPair("make", "saab"));
    queue.insert("k2", new ValueID(2), attributes, new ObjectID(7));
    JournalReader reader = queue.createReader();

    // Skips the first entry, which was written while the list held fiat.
    reader.nextEntry();
    assertEquals("saab", ((JournalQueue.UpsertJournalEntry) reader.nextEntry()).getAttributes().get(0).getObjectValue());
    reader.close();
    queue.close();
  }
}
