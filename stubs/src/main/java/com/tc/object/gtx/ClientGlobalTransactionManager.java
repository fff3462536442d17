// Stand-in for the host's global transaction manager.
package com.tc.object.gtx;

public interface ClientGlobalTransactionManager {
}
