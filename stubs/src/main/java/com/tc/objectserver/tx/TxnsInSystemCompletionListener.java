// Stand-in for the host's callback once resent transactions are done.
package com.tc.objectserver.tx;

public interface TxnsInSystemCompletionListener {

  void onCompletion();
}
