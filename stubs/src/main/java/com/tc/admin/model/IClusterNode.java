// Stand-in for the host console's cluster node; its toString is its display name.
package com.tc.admin.model;

public interface IClusterNode {
}
