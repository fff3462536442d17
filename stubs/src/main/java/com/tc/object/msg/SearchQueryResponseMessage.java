// Stand-in for the host's search response to a client.
package com.tc.object.msg;

import com.tc.net.GroupID;
import com.tc.net.protocol.tcm.TCMessage;
import com.tc.object.SearchRequestID;
import com.terracottatech.search.IndexQueryResult;
import com.terracottatech.search.aggregator.Aggregator;

import java.util.List;

public interface SearchQueryResponseMessage extends TCMessage {

  void initSearchResponseMessage(SearchRequestID requestID, GroupID groupIDFrom, List<IndexQueryResult> results,
                                 List<Aggregator> aggregators, boolean anyCriteriaMatched, boolean isGroupBy);

  void initSearchResponseMessage(SearchRequestID requestID, GroupID groupIDFrom, String errorMessage);
}
