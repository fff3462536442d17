// Stand-in for the host's recorder of object statistics.
package com.tc.objectserver.mgmt;

public class ObjectStatsRecorder {
}
