// Stand-in for the host's pre-flush callback.
package com.tc.object.gtx;

public interface PreTransactionFlushCallback {
}
