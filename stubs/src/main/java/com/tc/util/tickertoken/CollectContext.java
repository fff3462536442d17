// Stand-in for the host's values a ticker hands to a token.
package com.tc.util.tickertoken;

public interface CollectContext {

  Object getValue(String key);
}
