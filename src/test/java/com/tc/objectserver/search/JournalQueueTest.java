package com.tc.objectserver.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tc.object.ObjectID;
import com.terracottatech.search.ValueID;

import java.io.File;
import java.util.Collections;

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
    assertNull(reader.nextEntry());

    queue.remove("k1", new ObjectID(7));
    assertEquals(JournalQueue.JournalCommand.REMOVE, reader.nextEntry().getCommand());
    assertNull(reader.nextEntry());
    reader.close();
    queue.close();
  }
}
