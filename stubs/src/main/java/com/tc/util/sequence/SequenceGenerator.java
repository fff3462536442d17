// Stand-in for the host's generator of per-node message sequence numbers.
package com.tc.util.sequence;

import com.tc.net.NodeID;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SequenceGenerator {

  private final Map<NodeID, AtomicLong> sequences = new ConcurrentHashMap<NodeID, AtomicLong>();

  public long getNextSequence(NodeID nodeID) throws SequenceGeneratorException {
    return sequences.computeIfAbsent(nodeID, n -> new AtomicLong()).incrementAndGet();
  }

  public static class SequenceGeneratorException extends Exception {
  }
}
