// Stand-in for the host's registry of what a server dump prints.
package com.tc.logging;

import com.tc.handler.CallbackDumpAdapter;

public interface DumpHandlerStore {

  void registerForDump(CallbackDumpAdapter adapter);
}
