// Stand-in for the host's tuning properties.
package com.tc.properties;

public interface TCProperties {

  int getInt(String key);

  int getInt(String key, int defaultValue);

  long getLong(String key);

  long getLong(String key, long defaultValue);

  boolean getBoolean(String key);

  boolean getBoolean(String key, boolean defaultValue);

  float getFloat(String key);

  String getProperty(String key, boolean missingOkay);
}
