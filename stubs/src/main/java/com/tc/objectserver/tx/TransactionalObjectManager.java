// Stand-in for the host's the transactional object manager; handed on only.
package com.tc.objectserver.tx;

public interface TransactionalObjectManager {
}
