// Stand-in for the host's search metadata manager.
package com.tc.objectserver.metadata;

public interface MetaDataManager {
}
