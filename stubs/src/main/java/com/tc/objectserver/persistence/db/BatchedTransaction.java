// Stand-in for the host's transaction committed in batches of changes.
package com.tc.objectserver.persistence.db;

public interface BatchedTransaction {
}
