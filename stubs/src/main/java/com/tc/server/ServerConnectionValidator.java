// Stand-in for the host's check whether another server still answers.
package com.tc.server;

public interface ServerConnectionValidator {

  boolean isAlive(String serverName);
}
