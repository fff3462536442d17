// Stand-in for the host's the factory of transaction batch readers; handed on only.
package com.tc.objectserver.tx;

public interface TransactionBatchReaderFactory {
}
