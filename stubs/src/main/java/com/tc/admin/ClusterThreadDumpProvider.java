// Stand-in for the host console's source of cluster thread dumps.
package com.tc.admin;

public interface ClusterThreadDumpProvider {

  ClusterThreadDumpEntry takeThreadDump();
}
