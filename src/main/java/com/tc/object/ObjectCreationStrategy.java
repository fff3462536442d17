package com.tc.object;

/**
 * Chooses the server group a new object is created in.
 */
public interface ObjectCreationStrategy {

  /**
   * The index of the group, in the order of the ordered group ids.
   */
  int groupIndexFor(Object pojo);
}
