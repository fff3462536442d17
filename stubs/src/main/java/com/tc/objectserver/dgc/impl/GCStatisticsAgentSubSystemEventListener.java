// Stand-in for the host's feed of DGC cycle events to the statistics agent; the agent stand-in takes none.
package com.tc.objectserver.dgc.impl;

import com.tc.objectserver.dgc.api.GarbageCollectorEventListener;
import com.tc.statistics.StatisticsAgentSubSystem;

public class GCStatisticsAgentSubSystemEventListener implements GarbageCollectorEventListener {

  public GCStatisticsAgentSubSystemEventListener(StatisticsAgentSubSystem statisticsAgentSubSystem) {
    // the agent stand-in records nothing
  }
}
