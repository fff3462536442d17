// Stand-in for the host console's cluster model.
package com.tc.admin.model;

import java.util.Map;
import java.util.concurrent.Future;

import javax.management.NotificationListener;

public interface IClusterModel {

  String PROP_CONNECTED     = "connected";
  String PROP_READY         = "ready";
  String PROP_CONNECT_ERROR = "connectError";

  boolean isConnected();

  boolean isReady();

  boolean isAutoConnect();

  void connect();

  IServer getActiveCoordinator();

  Map<IClusterNode, Future<String>> takeThreadDump();

  Map<IClusterNode, Future<String>> takeClusterDump();

  void addOperatorEventsListener(NotificationListener listener);
}
