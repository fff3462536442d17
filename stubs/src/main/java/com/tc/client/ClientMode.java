// Stand-in for the host's client mode.
package com.tc.client;

public enum ClientMode {
  DSO_MODE
}
