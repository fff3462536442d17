// Stand-in for the host's search metadata: the context of one metadata change, told when it is indexed.
package com.tc.objectserver.metadata;

import com.terracottatech.search.ProcessingContext;

public interface MetaDataProcessingContext extends ProcessingContext {
}
