// Stand-in for the host's server settings: read from a small properties file (see settings/server.properties).
package com.tc.config.schema.setup;

import com.tc.config.schema.CommonL2Config;
import com.tc.config.schema.SecurityConfig;
import com.tc.object.config.schema.L2DSOConfig;
import com.terracottatech.config.Offheap;
import com.terracottatech.config.Persistence;
import com.terracottatech.config.PersistenceMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class L2ConfigurationSetupManagerImpl implements L2ConfigurationSetupManager {

  private final File          file;
  private final Properties    settings;
  private final String        name;
  private List<List<String>>  groups;
  private List<List<String>>  newGroups;
  private List<String>        removed = Collections.emptyList();

  /**
   * Builds the settings from a properties file, whereas the host's settings manager reads the
   * servers' XML configuration.
   */
  public L2ConfigurationSetupManagerImpl(File file) throws ConfigurationSetupException {
    this.file = file;
    this.settings = read(file);
    this.name = required("l2.name");
    this.groups = groups(settings);
    for (List<String> group : groups) {
      if (group.contains(name)) return;
    }
    throw new ConfigurationSetupException("Server " + name + " is in none of the groups of " + file);
  }

  private static Properties read(File file) throws ConfigurationSetupException {
    Properties p = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      p.load(in);
    } catch (IOException e) {
      throw new ConfigurationSetupException("Cannot read the server settings " + file, e);
    }
    return p;
  }

  private String required(String key) throws ConfigurationSetupException {
    String value = settings.getProperty(key);
    if (value == null || value.trim().isEmpty()) throw new ConfigurationSetupException("Missing setting " + key + " in "
                                                                                        + file);
    return value.trim();
  }

  private String get(String key, String defaultValue) {
    return settings.getProperty(key, defaultValue).trim();
  }

  // "groups=a,b;c" is two groups: servers a and b, then server c. Without it the server is alone.
  private List<List<String>> groups(Properties p) {
    List<List<String>> result = new ArrayList<List<String>>();
    for (String group : p.getProperty("groups", name).split(";")) {
      List<String> servers = new ArrayList<String>();
      for (String server : group.split(",")) {
        if (!server.trim().isEmpty()) servers.add(server.trim());
      }
      result.add(servers);
    }
    return result;
  }

  @Override
  public String getL2Identifier() {
    return name;
  }

  @Override
  public CommonL2Config commonl2Config() {
    return new CommonL2Config() {
      @Override
      public File indexPath() {
        return new File(get("l2.index", "index"));
      }
    };
  }

  @Override
  public L2DSOConfig dsoL2Config() {
    return new L2DSOConfig() {
      @Override
      public Offheap offHeapConfig() {
        return new Offheap() {
          @Override
          public boolean getEnabled() {
            return Boolean.parseBoolean(get("l2.offheap.enabled", "false"));
          }

          @Override
          public String getMaxDataSize() {
            return get("l2.offheap.maxDataSize", "0");
          }
        };
      }

      @Override
      public Persistence getPersistence() {
        return () -> PersistenceMode.Enum.forString(get("l2.persistence", "temporary-swap-only"));
      }
    };
  }

  @Override
  public boolean isSecure() {
    return Boolean.parseBoolean(get("l2.security", "false"));
  }

  @Override
  public SecurityConfig getSecurity() {
    return new SecurityConfig() {
      @Override
      public String getSecretProviderImplClass() {
        return settings.getProperty("security.secretProvider");
      }

      @Override
      public String getKeyChainImplClass() {
        return get("security.keychain.impl", "com.terracotta.management.keychain.FileStoreKeyChain");
      }

      @Override
      public String getKeyChainUrl() {
        return settings.getProperty("security.keychain.url");
      }

      @Override
      public String getRealmImplClass() {
        return get("security.realm.impl", "com.tc.net.core.security.ShiroIniRealm");
      }

      @Override
      public String getRealmUrl() {
        return settings.getProperty("security.realm.url");
      }

      @Override
      public String getSslCertificateUri() {
        return settings.getProperty("security.certificate");
      }

      @Override
      public String getUser() {
        return settings.getProperty("security.user");
      }
    };
  }

  @Override
  public String haMode() {
    return get("ha.mode", "networked-active-passive");
  }

  @Override
  public List<List<String>> serverGroups() {
    return groups;
  }

  // Reads the groups again without taking them: more or fewer groups cannot be taken while running,
  // servers joining or leaving a group can. Servers left out are kept for removedServers().
  @Override
  public synchronized TopologyReloadStatus reloadServersConfiguration() throws ConfigurationSetupException {
    newGroups = groups(read(file));
    if (newGroups.equals(groups)) return TopologyReloadStatus.TOPOLOGY_UNCHANGED;
    if (newGroups.size() != groups.size()) return TopologyReloadStatus.TOPOLOGY_CHANGE_UNACCEPTABLE;
    List<String> gone = new ArrayList<String>();
    for (List<String> group : groups) {
      gone.addAll(group);
    }
    for (List<String> group : newGroups) {
      gone.removeAll(group);
    }
    this.removed = gone;
    return TopologyReloadStatus.TOPOLOGY_CHANGE_ACCEPTABLE;
  }

  @Override
  public synchronized void adoptServersConfiguration() {
    groups = newGroups;
  }

  @Override
  public synchronized List<String> removedServers() {
    return removed;
  }
}
