// Stand-in for the host's management bean of operator events.
package com.tc.management.beans;

import com.tc.operatorevent.TerracottaOperatorEventCallback;

public interface TerracottaOperatorEventsMBean extends TerracottaOperatorEventCallback {
}
