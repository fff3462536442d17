/*
 * Polling contract for a search journal: callers call nextEntry until it returns null, and call
 * close when they are done.
 */
package com.tc.objectserver.search;

import java.io.IOException;

/**
 * Replays the entries of one journal in order. nextEntry returns null once it has caught up and
 * never blocks; a later call goes on from the same place.
 */
public interface JournalReader {

  JournalQueue.JournalEntry nextEntry() throws IOException;

  void close();
}
