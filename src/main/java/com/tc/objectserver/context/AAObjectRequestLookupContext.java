/*
 * Event that pairs a held object request with the object request manager that must look it up.
 * Both are fixed at construction and only read afterwards.
 */
package com.tc.objectserver.context;

import com.tc.async.api.EventContext;
import com.tc.object.ObjectRequestServerContext;
import com.tc.objectserver.api.ObjectRequestManager;

/**
 * A held object lookup whose objects now exist, with the manager that must look it up.
 */
public class AAObjectRequestLookupContext implements EventContext {

  private final ObjectRequestManager       objectRequestManager;
  private final ObjectRequestServerContext request;

  public AAObjectRequestLookupContext(ObjectRequestManager objectRequestManager, ObjectRequestServerContext request) {
    this.objectRequestManager = objectRequestManager;
    this.request = request;
  }

  public ObjectRequestManager getObjectRequestManager() {
    return objectRequestManager;
  }

  public ObjectRequestServerContext getRequest() {
    return request;
  }

}
