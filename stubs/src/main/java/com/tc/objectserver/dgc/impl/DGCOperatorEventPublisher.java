// Stand-in for the host's listener that raises operator events for DGC cycles; raises none here.
package com.tc.objectserver.dgc.impl;

import com.tc.objectserver.dgc.api.GarbageCollectorEventListener;

public class DGCOperatorEventPublisher implements GarbageCollectorEventListener {
}
