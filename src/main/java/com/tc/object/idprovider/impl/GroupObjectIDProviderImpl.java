/*
 * Gives each new object an id. The strategy picks an index, the sequence at that index supplies
 * the number, and the group id at the same index is stamped into the ObjectID.
 */
package com.tc.object.idprovider.impl;

import com.tc.net.GroupID;
import com.tc.object.ObjectCreationStrategy;
import com.tc.object.ObjectID;
import com.tc.object.idprovider.api.ObjectIDProvider;
import com.tc.util.sequence.BatchSequence;

/**
 * Takes the id of a new object from the sequence of the group the strategy chooses, and marks it
 * with that group's number.
 */
public class GroupObjectIDProviderImpl implements ObjectIDProvider {

  private final ObjectCreationStrategy strategy;
  private final BatchSequence[]        sequences;
  private final GroupID[]              groupIDs;

  /**
   * sequences[i] belongs to groupIDs[i].
   */
  public GroupObjectIDProviderImpl(final ObjectCreationStrategy strategy, final BatchSequence[] sequences,
                                   final GroupID[] groupIDs) {
    this.strategy = strategy;
    this.sequences = sequences;
    this.groupIDs = groupIDs;
  }

  @Override
  public ObjectID next(final Object pojo) {
    final int index = strategy.groupIndexFor(pojo);
    // The index must be valid for both arrays. For example, index 1 pairs sequences[1].next() with
    // groupIDs[1].toInt(), so an id's group always matches the sequence that issued it.
    return new ObjectID(sequences[index].next(), groupIDs[index].toInt());
  }
}
