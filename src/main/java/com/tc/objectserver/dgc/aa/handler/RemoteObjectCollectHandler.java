/*
 * Event handler that takes the ids a DGC traversal queued for other groups and buckets them by the
 * group number each id carries. It then sends every bucket to its owning group over the group
 * manager between active servers.
 */
package com.tc.objectserver.dgc.aa.handler;

import com.tc.async.api.AbstractEventHandler;
import com.tc.async.api.ConfigurationContext;
import com.tc.async.api.EventContext;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.GroupID;
import com.tc.net.groups.GroupException;
import com.tc.net.groups.GroupManager;
import com.tc.object.ObjectID;
import com.tc.objectserver.core.api.EnterpriseServerConfigurationContext;
import com.tc.objectserver.dgc.aa.impl.ServerGarbageCollectionContext;
import com.tc.objectserver.dgc.aa.msg.GarbageCollectionMessageFactory;
import com.tc.util.ObjectIDSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the ids of other groups that a DGC cycle found reachable to the groups that own them, one
 * message per group. Each message counts as one request in the cycle's ticker state.
 */
public class RemoteObjectCollectHandler extends AbstractEventHandler {

  private static final TCLogger                 logger = TCLogging.getLogger(RemoteObjectCollectHandler.class);

  private final GarbageCollectionMessageFactory factory;
  private GroupManager                          groupManager;

  public RemoteObjectCollectHandler(GarbageCollectionMessageFactory factory) {
    this.factory = factory;
  }

  @Override
  public void initialize(ConfigurationContext context) {
    // Must run before the first event, because until then groupManager is null. It assumes the
    // stage is configured with an EnterpriseServerConfigurationContext.
    groupManager = ((EnterpriseServerConfigurationContext) context).getActiveServerGroupManager();
  }

  public void handleEvent(EventContext context) {
    ServerGarbageCollectionContext gcContext = (ServerGarbageCollectionContext) context;
    // A cancelled cycle returns before draining, so nothing is sent and the queued remote ids stay
    // in the context.
    if (gcContext.isCancelled()) { return; }
    // Example: ids owned by groups 1, 1 and 2 give two buckets, two messages and two counter
    // increments. HashMap leaves the send order unspecified.
    Map<Integer, ObjectIDSet> byGroup = new HashMap<Integer, ObjectIDSet>();
    for (ObjectID oid : gcContext.drainRemoteRequests()) {
      ObjectIDSet ids = byGroup.get(oid.getGroupID());
      if (ids == null) {
        ids = new ObjectIDSet();
        byGroup.put(oid.getGroupID(), ids);
      }
      ids.add(oid);
    }
    for (Map.Entry<Integer, ObjectIDSet> e : byGroup.entrySet()) {
      // Raised before the send, so the count includes a request whose send then fails. A
      // GroupException is only logged, and the loop moves on to the next group.
      gcContext.getTickerTokenState().incrementRequestCounter();
      try {
        groupManager.sendTo(new GroupID(e.getKey()),
                            factory.createObjectCollectRequestMessage(gcContext.getId(), e.getValue()));
      } catch (GroupException ex) {
        logger.warn("Could not send " + e.getValue().size() + " ids to group " + e.getKey() + " for " + gcContext, ex);
      }
    }
  }
}
