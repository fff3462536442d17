// Stand-in for the host's set of object ids.
package com.tc.util;

import com.tc.object.ObjectID;

import java.util.TreeSet;

public class ObjectIDSet extends TreeSet<ObjectID> {
  //
}
