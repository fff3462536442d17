// Stand-in for the host's global transaction manager; handed on only.
package com.tc.objectserver.gtx;

public interface ServerGlobalTransactionManager {
}
