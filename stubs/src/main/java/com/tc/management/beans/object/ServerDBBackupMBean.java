// Stand-in for the host's database backup management bean.
package com.tc.management.beans.object;

public interface ServerDBBackupMBean {
}
