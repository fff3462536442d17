// Stand-in for the host console's server group.
package com.tc.admin.model;

public interface IServerGroup {

  IServer[] getMembers();
}
