// Stand-in for the host's portability check.
package com.tc.object;

public interface Portability {
}
