/*
 * Gives the console one shared place for text, fonts, preferences, options and background threads.
 * Panels call it, and it forwards status and log calls to the controller once
 * setOpsClientController has run. Strings come from one bundle loaded with the class, so a missing
 * bundle fails class loading, and a missing key throws from getString, getMessage and format.
 * Before a controller is set, status text is dropped and log output goes to standard error.
 */
package com.tc.admin;

import com.tc.admin.common.ApplicationContext;
import com.tc.admin.options.IOption;

import java.awt.Font;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The operations console's context: its strings, messages and fonts, its prefs node, its options,
 * a pool for background work, and the status line and log of the controller that registered.
 */
public class OpsClientContext implements ApplicationContext {
  private static final ResourceBundle  strings = ResourceBundle.getBundle("com.tc.admin.OpsClientStrings");

  private final Preferences            prefs;
  private final Map<String, Object>    objects = new HashMap<String, Object>();
  private final Map<String, IOption>   options = new LinkedHashMap<String, IOption>();
  private final ExecutorService        executor;
  /**
   * Volatile so that a controller set on one thread is seen by calls from any other. Each reader
   * copies it to a local once, so the null check and the call see the same controller.
   */
  private volatile OpsClientController controller;

  public OpsClientContext(final Preferences prefs) {
    this.prefs = prefs;
    objects.put("header.label.font", new Font("Dialog", Font.BOLD, 14));
    // Daemon threads, so work still running never keeps the JVM from exiting.
    executor = Executors.newCachedThreadPool(new ThreadFactory() {
      public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "OpsClientWorker");
        t.setDaemon(true);
        return t;
      }
    });
  }

  public void setOpsClientController(OpsClientController controller) {
    this.controller = controller;
  }

  public String getString(String key) {
    return strings.getString(key);
  }

  /**
   * The labels of the page buttons.
   */
  public String getMessage(String key) {
    return strings.getString(key);
  }

  public String format(String key, Object... args) {
    return MessageFormat.format(getString(key), args);
  }

  public Object getObject(String key) {
    return objects.get(key);
  }

  public Preferences getPrefs() {
    return prefs;
  }

  public void storePrefs() {
    try {
      prefs.flush();
    } catch (BackingStoreException e) {
      log(e);
    }
  }

  /**
   * Options are keyed by name in a linked map. They come back in registration order, and a second
   * option with the same name replaces the first in its original place.
   */
  public synchronized void registerOption(IOption option) {
    options.put(option.getName(), option);
  }

  public synchronized IOption[] getOptions() {
    return options.values().toArray(new IOption[options.size()]);
  }

  public void execute(Runnable r) {
    executor.execute(r);
  }

  public void setStatus(String msg) {
    OpsClientController c = controller;
    if (c != null) c.setStatus(msg);
  }

  public void log(String s) {
    OpsClientController c = controller;
    if (c != null) {
      c.log(s);
    } else {
      System.err.println(s);
    }
  }

  public void log(Throwable t) {
    OpsClientController c = controller;
    if (c != null) {
      c.log(t);
    } else {
      t.printStackTrace();
    }
  }
}
