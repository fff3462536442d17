// Stand-in for the host's class factory.
package com.tc.object;

public interface TCClassFactory {
}
