// Stand-in for the host's reference manager.
package com.tc.util;

public class ToggleableReferenceManager {
}
