package com.tc.object.tx;

/**
 * The part of a client transaction that goes to one server group.
 */
public interface ClientGroupTransaction extends ClientTransaction {

  /**
   * One high-water mark per server group, in the order of the ordered group ids.
   */
  long[] getHighWaterMarkForGroups();
}
