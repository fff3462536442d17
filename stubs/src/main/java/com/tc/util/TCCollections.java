// Stand-in for the host's shared empty collections.
package com.tc.util;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

public class TCCollections {

  public static final SortedSet   EMPTY_SORTED_SET    = Collections.unmodifiableSortedSet(new TreeSet());

  public static final ObjectIDSet EMPTY_OBJECT_ID_SET = ObjectIDSet.unmodifiableObjectIDSet(new ObjectIDSet());
}
