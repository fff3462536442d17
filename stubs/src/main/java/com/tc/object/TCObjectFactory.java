// Stand-in for the host's shared object factory.
package com.tc.object;

public interface TCObjectFactory {
}
