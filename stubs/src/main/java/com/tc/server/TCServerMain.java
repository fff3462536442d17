// Stand-in for the host's server start: reads the server settings file named by the first argument, builds the enterprise server and starts it; a failed start is reported and exits 1.
package com.tc.server;

import com.tc.config.schema.setup.L2ConfigurationSetupManagerImpl;
import com.tc.lang.TCThreadGroup;
import com.tc.net.protocol.transport.ConnectionPolicyImpl;

import java.io.File;

public class TCServerMain {

  public static void main(String[] args) {
    try {
      File settings = new File(args.length > 0 ? args[0] : "settings/server.properties");
      TCServer server = new EnterpriseServerImpl(new L2ConfigurationSetupManagerImpl(settings),
                                                 new TCThreadGroup("server"), new ConnectionPolicyImpl());
      server.start();
    } catch (Throwable t) {
      System.err.println("The server did not start: " + t.getMessage());
      System.exit(1);
    }
  }
}
