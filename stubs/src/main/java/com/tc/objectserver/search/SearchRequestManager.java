// Stand-in for the host's search request manager.
package com.tc.objectserver.search;

import com.tc.object.msg.SearchQueryRequestMessage;

public interface SearchRequestManager {

  void queryRequest(SearchQueryRequestMessage request);
}
