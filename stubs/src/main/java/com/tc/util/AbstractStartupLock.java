// Stand-in for the host's startup lock: a file lock in the data directory, held until the JVM ends; when blocking, it waits until the lock is free.
package com.tc.util;

import com.tc.io.TCFile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

abstract class AbstractStartupLock implements StartupLock {

  private final TCFile location;
  private final boolean blocking;
  private FileLock     lock;

  AbstractStartupLock(TCFile location, boolean blocking) {
    this.location = location;
    this.blocking = blocking;
  }

  @Override
  public synchronized boolean canProceed() {
    if (lock != null) return true;
    File dir = location.getFile();
    dir.mkdirs();
    try {
      RandomAccessFile file = new RandomAccessFile(new File(dir, "startup.lck"), "rw");
      lock = blocking ? file.getChannel().lock() : file.getChannel().tryLock();
    } catch (IOException | OverlappingFileLockException e) {
      lock = null;
    }
    return lock != null;
  }
}
