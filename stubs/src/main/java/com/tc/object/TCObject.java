// Stand-in for the host's shared object.
package com.tc.object;

public interface TCObject {
}
