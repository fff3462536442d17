// Stand-in for the host's client start: each argument is one server group "host:port[,host:port]"; a "user@host:port" address asks for the security manager before the client.
package com.tc.client;

import com.tc.lang.TCThreadGroup;
import com.tc.net.core.ConnectionInfo;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.object.bytecode.hook.impl.PreparedComponentsFromL2Connection;
import com.tc.object.config.ConnectionInfoConfig;

public class ClientStarter {

  public static void main(String[] args) {
    try {
      boolean secured = false;
      ConnectionInfoConfig[] groups = new ConnectionInfoConfig[args.length];
      for (int i = 0; i < args.length; i++) {
        String[] servers = args[i].split(",");
        ConnectionInfo[] infos = new ConnectionInfo[servers.length];
        for (int j = 0; j < servers.length; j++) {
          String server = servers[j].substring(servers[j].indexOf('@') + 1);
          secured |= servers[j].contains("@");
          int colon = server.lastIndexOf(':');
          infos[j] = new ConnectionInfo(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
        }
        groups[i] = new ConnectionInfoConfig(infos);
      }
      AbstractClientFactory factory = AbstractClientFactory.getFactory();
      TCSecurityManager securityManager = secured ? factory.createClientSecurityManager(null) : null;
      factory.createClient(null, new TCThreadGroup("client"), null, new PreparedComponentsFromL2Connection(groups),
                           null, null, null, null, ClientMode.DSO_MODE, securityManager);
      System.out.println("Client started");
    } catch (Exception e) {
      Throwable cause = e;
      while (cause.getCause() != null) cause = cause.getCause();
      System.err.println("Client start failed: " + cause.getMessage());
      System.exit(1);
    }
  }
}
