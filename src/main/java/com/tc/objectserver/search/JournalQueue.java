/*
 * Records search-index mutations as an append-only journal of serialized entries in a file that
 * must not exist yet, and lets readers replay them later in write order. Each public mutation
 * method wraps its arguments in a JournalEntry subclass tagged with a JournalCommand and the
 * segment ObjectID, then hands it to writeEntry, which appends, flushes and only then raises a
 * shared entry counter. Readers from createReader open their own stream on the same file and read
 * no further than that counter, so writing and reading can overlap. Querying is not supported
 * here.
 */
package com.tc.objectserver.search;

import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.object.ObjectID;
import com.terracottatech.search.IndexException;
import com.terracottatech.search.NVPair;
import com.terracottatech.search.SearchResult;
import com.terracottatech.search.ValueID;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.terracotta.license.util.IOUtils;

public class JournalQueue {

  private static final TCLogger logger = TCLogging.getLogger(JournalQueue.class);
  private final ObjectOutputStream outStream;
  /**
   * Number of entries fully written and flushed; every Reader uses it as the limit of how far it
   * may read.
   */
  private final AtomicLong          entryCount = new AtomicLong(0);
  private final File                journalFile;

  public JournalQueue(File journalFile) throws IndexException {
    // The journal always starts from an empty file; an existing file breaks the precondition and
    // is neither appended to nor overwritten.
    if (journalFile.exists()) { throw new AssertionError("journal file should not exist: "
                                                         + journalFile.getAbsolutePath()); }
    this.journalFile = journalFile;
    logger.info("Opening new journal file: " + journalFile.getAbsolutePath());
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(journalFile);
    } catch (FileNotFoundException e) {
      throw new IndexException(e);
    }
    try {
      this.outStream = new ObjectOutputStream(new BufferedOutputStream(fos));
      // Flushing at once pushes the serialization stream header into the file, which a Reader's
      // ObjectInputStream constructor reads first; without it a reader created before the first
      // entry would find an empty file.
      this.outStream.flush();
    } catch (IOException e) {
      // Closes the file stream so its handle is not left open when the object stream cannot be
      // built; the failure reaches the caller as an IndexException.
      IOUtils.closeQuietly(fos);
      throw new IndexException(e);
    }
  }

  public void update(String key, ValueID value, List<NVPair> attributes, ObjectID segmentOid) throws IndexException {
    writeEntry(new UpsertJournalEntry(JournalCommand.UPDATE, segmentOid, key, value, attributes));
  }

  public void insert(String key, ValueID value, List<NVPair> attributes, ObjectID segmentOid) throws IndexException {
    writeEntry(new UpsertJournalEntry(JournalCommand.INSERT, segmentOid, key, value, attributes));
  }

  public void putIfAbsent(String key, ValueID value, List<NVPair> attributes, ObjectID segmentOid) throws IndexException {
    writeEntry(new UpsertJournalEntry(JournalCommand.PUT_IF_ABSENT, segmentOid, key, value, attributes));
  }

  private void writeEntry(JournalEntry entry) throws IndexException {
    // Serializes writers so entries never interleave in the stream. The count rises only after
    // writeObject and flush both succeed. The reset drops the stream's references to what it has
    // written, so each entry is written in full as it is now.
    synchronized (this) {
      try {
        outStream.writeObject(entry);
        outStream.reset();
        outStream.flush();
        entryCount.incrementAndGet();
      } catch (IOException e) {
        throw new IndexException(e);
      }
    }

  }

  /**
   * Closes only the writer stream; each Reader holds its own stream and must be closed on its own.
   */
  public void close() {
    IOUtils.closeQuietly(outStream);
  }

  public void remove(String key, ObjectID segmentOid) throws IndexException {
    writeEntry(new RemoveJournalEntry(JournalCommand.REMOVE, segmentOid, key));
  }

  public void clear(ObjectID segmentOid) throws IndexException {
    writeEntry(new JournalEntry(JournalCommand.CLEAR, segmentOid));
  }

  /**
   * Entries are only replayed through readers, so this refuses every query whatever its arguments.
   */
  public SearchResult search(LinkedList queryStack, boolean includeKeys, Set<String> attributeSet,
                             List<NVPair> sortAttributes, List<NVPair> aggregators, int maxResults) {
    throw new UnsupportedOperationException("Can't do search on LuceneJournalQueue.");

  }

  /**
   * toRemove maps each key to the value it is removed with; the fromEviction flag is stored in the
   * entry alongside the map for whoever replays it.
   */
  public void removeIfValueEqual(Map<String, ValueID> toRemove, ObjectID segmentOid, boolean fromEviction)
      throws IndexException {
    writeEntry(new RemoveIfValueEqualJournalEntry(JournalCommand.REMOVE_IF_VALUE_EQUAL, segmentOid, toRemove,
                                                  fromEviction));
  }

  /**
   * The entry keeps previousValue next to the new value, so a replaying reader has both.
   */
  public void replace(String key, ValueID value, ValueID previousValue, List<NVPair> attributes, ObjectID segmentOid)
      throws IndexException {
    writeEntry(new ReplaceJournalEntry(JournalCommand.REPLACE, segmentOid, key, value, previousValue, attributes));
  }

  /**
   * Each call opens an independent stream at the start of the file, so several readers can replay
   * the same journal at their own pace.
   */
  public JournalReader createReader() throws IOException {
    return new Reader();
  }

  private class Reader implements JournalReader {
    private final ObjectInputStream ois;
    /**
     * Entries this reader has consumed, compared against entryCount on each call.
     */
    private long                    read = 0;

    Reader() throws IOException {
      ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(journalFile)));
    }

    @Override
    public JournalEntry nextEntry() throws IOException {
      if (read < entryCount.get()) {
        read++;
        try {
          return (JournalEntry) ois.readObject();
        } catch (ClassNotFoundException e) {
          // Every entry class is nested in this class, so failing to resolve one is treated as
          // impossible.
          throw new AssertionError(e);
        }
      } else {
        return null;
      }
    }

    @Override
    public void close() {
      IOUtils.closeQuietly(ois);
    }
  }

  /**
   * Base entry, serialized as it stands; CLEAR uses it directly because it needs only the command
   * and the segment.
   */
  static class JournalEntry implements Serializable {
    private final JournalCommand command;
    private final ObjectID       segmentOid;

    JournalEntry(JournalCommand command, ObjectID segmentOid) {
      this.command = command;
      this.segmentOid = segmentOid;
    }

    JournalCommand getCommand() {
      return this.command;
    }

    ObjectID getSegmentOid() {
      return this.segmentOid;
    }
  }

  static class UpsertJournalEntry extends JournalEntry {
    private final ValueID         value;
    private final List<NVPair>    attributes;
    private final String          key;

    UpsertJournalEntry(JournalCommand command, ObjectID segmentOid, String key, ValueID value, List<NVPair> attributes) {
      super(command, segmentOid);
      this.key = key;
      this.value = value;
      this.attributes = attributes;
    }

    ValueID getValue() {
      return this.value;
    }

    String getKey() {
      return this.key;
    }

    List<NVPair> getAttributes() {
      return this.attributes;
    }
  }

  static class RemoveJournalEntry extends JournalEntry {
    private final String key;

    RemoveJournalEntry(JournalCommand command, ObjectID segmentOid, String key) {
      super(command, segmentOid);
      this.key = key;
    }

    String getKey() {
      return this.key;
    }

  }

  static class RemoveIfValueEqualJournalEntry extends JournalEntry {
    private final Map<String, ValueID> toRemove;
    final boolean                      fromEviction;

    RemoveIfValueEqualJournalEntry(JournalCommand command, ObjectID segmentOid, Map<String, ValueID> toRemove,
                                   boolean eviction) {
      super(command, segmentOid);
      this.toRemove = toRemove;
      this.fromEviction = eviction;
    }

    Map<String, ValueID> getToRemove() {
      return this.toRemove;
    }

  }

  static class ReplaceJournalEntry extends JournalEntry {
    private final ValueID      value;
    private final List<NVPair> attributes;
    private final ValueID      previousValue;
    private final String       key;

    ReplaceJournalEntry(JournalCommand command, ObjectID segmentOid, String key, ValueID value, ValueID previousValue,
                        List<NVPair> attributes) {
      super(command, segmentOid);
      this.key = key;
      this.value = value;
      this.previousValue = previousValue;
      this.attributes = attributes;
    }

    String getKey() {
      return this.key;
    }

    ValueID getValue() {
      return this.value;
    }

    ValueID getPreviousValue() {
      return this.previousValue;
    }

    List<NVPair> getAttributes() {
      return this.attributes;
    }
  }

  /**
   * The command tells the replaying side which operation an entry stands for; one entry class can
   * carry several, as INSERT, UPDATE and PUT_IF_ABSENT all use UpsertJournalEntry.
   */
  enum JournalCommand {
    INSERT, REMOVE, CLEAR, UPDATE, REMOVE_IF_VALUE_EQUAL, PUT_IF_ABSENT, REPLACE
  }

}
