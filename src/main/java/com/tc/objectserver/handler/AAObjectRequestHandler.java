/*
 * Stage handler for lookups released by AAObjectRequestManagerImpl. Each context pairs a held
 * lookup with the plain object request manager, and this handler calls that manager on the stage
 * thread.
 */
package com.tc.objectserver.handler;

import com.tc.async.api.AbstractEventHandler;
import com.tc.async.api.EventContext;
import com.tc.objectserver.context.AAObjectRequestLookupContext;

/**
 * Runs the object lookups the AA object request manager held back, once their objects exist.
 */
public class AAObjectRequestHandler extends AbstractEventHandler {

  public void handleEvent(EventContext context) {
    // Any other context type throws ClassCastException here.
    AAObjectRequestLookupContext lookup = (AAObjectRequestLookupContext) context;
    lookup.getObjectRequestManager().requestObjects(lookup.getRequest());
  }

}
