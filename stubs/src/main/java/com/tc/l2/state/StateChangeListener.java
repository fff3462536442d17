// Stand-in for the host's server state listener.
package com.tc.l2.state;

import com.tc.l2.context.StateChangedEvent;

public interface StateChangeListener {

  void l2StateChanged(StateChangedEvent sce);
}
