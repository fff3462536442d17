/*
 * Cluster metadata manager type for a client of several server groups. It is built from the
 * ordered group IDs, the DNA encoding, the thread ID manager and one factory per metadata message
 * kind: nodes with objects, keys for orphaned values, node metadata and nodes with keys.
 */
package com.tc.object;

import com.tc.net.OrderedGroupIDs;
import com.tc.object.dna.api.DNAEncoding;
import com.tc.object.msg.KeysForOrphanedValuesMessageFactory;
import com.tc.object.msg.NodeMetaDataMessageFactory;
import com.tc.object.msg.NodesWithKeysMessageFactory;
import com.tc.object.msg.NodesWithObjectsMessageFactory;
import com.tc.util.runtime.ThreadIDManager;

/**
 * Cluster metadata manager the client builder makes over the server groups; the host asks nothing of it here.
 */
public class ClusterMetaDataManagerGroupImpl implements ClusterMetaDataManager {

  public ClusterMetaDataManagerGroupImpl(final OrderedGroupIDs groupIDs, final DNAEncoding encoding,
                                         final ThreadIDManager threadIDManager,
                                         final NodesWithObjectsMessageFactory nwoFactory,
                                         final KeysForOrphanedValuesMessageFactory kfovFactory,
                                         final NodeMetaDataMessageFactory nmdmFactory,
                                         final NodesWithKeysMessageFactory nwkmFactory) {
  }
}
