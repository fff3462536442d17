// Stand-in for the host's store of a cluster's servers: the group managers made with one store form one cluster.
package com.tc.net.groups;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NodesStore {

  final List<TCGroupManagerImpl> members = new CopyOnWriteArrayList<TCGroupManagerImpl>();
}
