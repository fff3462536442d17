// Stand-in for the host's class loader lookup.
package com.tc.object.loaders;

public interface ClassProvider {
}
