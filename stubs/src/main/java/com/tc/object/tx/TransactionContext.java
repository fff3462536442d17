// Stand-in for the host's transaction context.
package com.tc.object.tx;

public interface TransactionContext {
}
