// Stand-in for the host console's application context: strings, prefs, options and a worker pool.
package com.tc.admin.common;

import com.tc.admin.options.IOption;

import java.util.prefs.Preferences;

public interface ApplicationContext {

  String getString(String key);

  String format(String key, Object... args);

  Preferences getPrefs();

  void execute(Runnable r);

  IOption[] getOptions();
}
