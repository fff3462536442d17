// Stand-in for the host's tuning properties: defaults from tc.properties beside this class, each overridden by the system property "com.tc.<key>".
package com.tc.properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class TCPropertiesImpl implements TCProperties {

  private static final TCPropertiesImpl INSTANCE = new TCPropertiesImpl();

  private final Properties              defaults = new Properties();

  private TCPropertiesImpl() {
    try (InputStream in = TCPropertiesImpl.class.getResourceAsStream("tc.properties")) {
      defaults.load(in);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public static TCProperties getProperties() {
    return INSTANCE;
  }

  @Override
  public String getProperty(String key, boolean missingOkay) {
    String value = System.getProperty("com.tc." + key, defaults.getProperty(key));
    if (value == null && !missingOkay) throw new IllegalArgumentException("TCProperties : Property not found for " + key);
    return value;
  }

  private String get(String key, Object defaultValue) {
    String value = getProperty(key, true);
    return value != null ? value.trim() : String.valueOf(defaultValue);
  }

  @Override
  public int getInt(String key) {
    return Integer.parseInt(getProperty(key, false).trim());
  }

  @Override
  public int getInt(String key, int defaultValue) {
    return Integer.parseInt(get(key, defaultValue));
  }

  @Override
  public long getLong(String key) {
    return Long.parseLong(getProperty(key, false).trim());
  }

  @Override
  public long getLong(String key, long defaultValue) {
    return Long.parseLong(get(key, defaultValue));
  }

  @Override
  public boolean getBoolean(String key) {
    return Boolean.parseBoolean(getProperty(key, false).trim());
  }

  @Override
  public boolean getBoolean(String key, boolean defaultValue) {
    return Boolean.parseBoolean(get(key, defaultValue));
  }

  @Override
  public float getFloat(String key) {
    return Float.parseFloat(getProperty(key, false).trim());
  }
}
