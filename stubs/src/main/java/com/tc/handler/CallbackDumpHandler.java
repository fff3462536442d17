// Stand-in for the host's dump handler: dumps each registered part into the dump log.
package com.tc.handler;

import com.tc.logging.DumpHandlerStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallbackDumpHandler implements DumpHandlerStore {

  private final List<CallbackDumpAdapter> adapters = new CopyOnWriteArrayList<CallbackDumpAdapter>();

  @Override
  public void registerForDump(CallbackDumpAdapter adapter) {
    adapters.add(adapter);
  }

  public void dump() {
    for (CallbackDumpAdapter adapter : adapters) {
      adapter.dumpToLogger();
    }
  }
}
