// Stand-in for the host's search request manager.
package com.tc.objectserver.search;

public interface SearchRequestManager {
}
