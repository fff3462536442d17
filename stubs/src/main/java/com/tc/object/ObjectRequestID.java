// Stand-in for the host's id of a client object request.
package com.tc.object;

public class ObjectRequestID {

  public static final ObjectRequestID NULL_ID = new ObjectRequestID(-1);

  private final long                  id;

  public ObjectRequestID(long id) {
    this.id = id;
  }

  @Override
  public String toString() {
    return "ObjectRequestID[" + id + "]";
  }
}
