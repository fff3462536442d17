/*
 * Collects a dirty flag, a request count and a processed count from each ticker id. A round counts
 * as complete once every ticker has reported clean and the summed requests equal the summed
 * processed work. collectToken fills the three maps and evaluateComplete reads them. serializeTo
 * and deserializeFrom carry the maps after the base token's fields, in a fixed order. Hashing and
 * equality use the primary id alone, while evaluateEqual compares the collected state.
 */
package com.tc.util.tickertoken;

import com.tc.io.TCByteBufferInput;
import com.tc.io.TCByteBufferOutput;
import com.tc.io.TCSerializable;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EnterpriseTickerToken extends TickerTokenImpl implements TCSerializable {

  private final static TCLogger               logger              = TCLogging.getLogger(EnterpriseTickerToken.class);

  public static final String                  DIRTY_STATE         = "dirty_state";
  public static final String                  REQUEST_COUNT       = "request_count";
  public static final String                  PROCESSED_COUNT     = "processed_count";

  /**
   * All three maps are keyed by ticker id. Their references are volatile and are replaced
   * wholesale when the token is deserialized.
   */
  protected volatile Map<Integer, Boolean> tokenStateMap   = new HashMap<Integer, Boolean>();
  protected volatile Map<Integer, Long>    requestCountMap = new HashMap<Integer, Long>();
  protected volatile Map<Integer, Long>    processedCountMap = new HashMap<Integer, Long>();

  public EnterpriseTickerToken() {

  }

  public EnterpriseTickerToken(final int id, final int startTick, final int totalTickers) {
    super(id, startTick, totalTickers);
  }

  /**
   * A later collect for the same id overwrites the earlier values, so each ticker is counted once.
   */
  @Override
  public void collectToken(final int aId, final CollectContext cc) {
    tokenStateMap.put(aId, (Boolean) cc.getValue(DIRTY_STATE));
    requestCountMap.put(aId, (Long) cc.getValue(REQUEST_COUNT));
    processedCountMap.put(aId, (Long) cc.getValue(PROCESSED_COUNT));
  }

  @Override
  public boolean evaluateComplete() {

    Collection<Boolean> dirtyFlags = tokenStateMap.values();
    // Fewer distinct ids than totalTickers means some ticker has not reported yet.
    if (dirtyFlags.size() < totalTickers) { return false; }

    for (Boolean dirty : dirtyFlags) {
      if (dirty) { return false; }
    }

    // Example: two tickers with requests 5 and 3 and processed counts 4 and 4 both sum to 8, so
    // the token is complete. Processed counts of 4 and 3 would not complete it.
    long requestCount = 0;
    for (Long request : requestCountMap.values()) {
      requestCount += request;
    }
    long processedCount = 0;
    for (Long processed : processedCountMap.values()) {
      processedCount += processed;
    }

    // A processed total above the requested total only logs a warning, and the result is still
    // false because the sums differ.
    if (processedCount > requestCount) {
      logger.warn("processedCount is greater then requestCount due to stale data reads. processedCount = "
                  + processedCount + " requestCount = " + requestCount);
    }
    return requestCount == processedCount;
  }

  /**
   * Reads in the same order serializeTo writes: base fields, then dirty flags, request counts and
   * processed counts. An IOException becomes an AssertionError.
   */
  @Override
  public Object deserializeFrom(final TCByteBufferInput in) {
    super.deserializeFrom(in);
    try {
      tokenStateMap = deserializeStateMap(in);
      requestCountMap = deserializeCountMap(in);
      processedCountMap = deserializeCountMap(in);
      return this;
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public void serializeTo(final TCByteBufferOutput out) {
    super.serializeTo(out);
    serializeStateMapTo(tokenStateMap, out);
    serializeCountMapTo(requestCountMap, out);
    serializeCountMapTo(processedCountMap, out);
  }

  /**
   * Wire layout: the entry count as an int, then each id as an int followed by its flag. The count
   * maps use the same layout with a long value.
   */
  private void serializeStateMapTo(final Map<Integer, Boolean> stateMap, final TCByteBufferOutput out) {
    Set<Map.Entry<Integer, Boolean>> entrySet = stateMap.entrySet();
    int size = entrySet.size();
    out.writeInt(size);

    for (Map.Entry<Integer, Boolean> entry : entrySet) {
      out.writeInt(entry.getKey());
      out.writeBoolean(entry.getValue());
    }
  }

  private void serializeCountMapTo(final Map<Integer, Long> countMap, final TCByteBufferOutput out) {

    Set<Map.Entry<Integer, Long>> entrySet = countMap.entrySet();
    int size = entrySet.size();
    out.writeInt(size);

    for (Map.Entry<Integer, Long> entry : entrySet) {
      out.writeInt(entry.getKey());
      out.writeLong(entry.getValue());
    }
  }

  private HashMap<Integer, Boolean> deserializeStateMap(final TCByteBufferInput in) throws IOException {
    HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
    int size = in.readInt();

    for (int i = 0; i < size; i++) {
      int key = in.readInt();
      boolean value = in.readBoolean();
      map.put(key, value);
    }

    return map;
  }

  private HashMap<Integer, Long> deserializeCountMap(final TCByteBufferInput in) throws IOException {

    HashMap<Integer, Long> map = new HashMap<Integer, Long>();
    int size = in.readInt();

    for (int i = 0; i < size; i++) {
      int key = in.readInt();
      long value = in.readLong();
      map.put(key, value);
    }

    return map;
  }

  /**
   * Hashing and equality use only the primary id, so tokens with different collected state compare
   * equal. evaluateEqual is the comparison of collected state.
   */
  @Override
  public int hashCode() {
    return getPrimaryID();
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof TickerToken)) { return false; }
    TickerToken t = (TickerToken) obj;
    return getPrimaryID() == t.getPrimaryID();
  }

  /**
   * Casts without checking, so the argument must be an EnterpriseTickerToken. Returns true only
   * when all three maps match entry for entry.
   */
  @Override
  public boolean evaluateEqual(final TickerToken token) {
    EnterpriseTickerToken compareTo = (EnterpriseTickerToken) token;
    if (!this.tokenStateMap.equals(compareTo.tokenStateMap)) { return false; }
    if (!this.requestCountMap.equals(compareTo.requestCountMap)) { return false; }
    if (!this.processedCountMap.equals(compareTo.processedCountMap)) { return false; }
    return true;
  }
}
