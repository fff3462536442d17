// Stand-in for the host's factory of shared fields.
package com.tc.object.field;

import com.tc.object.config.DSOClientConfigHelper;

public class TCFieldFactory {

  public TCFieldFactory(DSOClientConfigHelper config) {
  }
}
