// Stand-in for the host's operator event.
package com.tc.operatorevent;

import java.io.Serializable;

public class TerracottaOperatorEvent implements Serializable {

  private final String eventMessage;

  public TerracottaOperatorEvent(String eventMessage) {
    this.eventMessage = eventMessage;
  }

  public String getEventMessage() {
    return eventMessage;
  }
}
