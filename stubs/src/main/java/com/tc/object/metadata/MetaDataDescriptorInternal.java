// Stand-in for the host's search metadata.
package com.tc.object.metadata;

public interface MetaDataDescriptorInternal {
}
