// Stand-in for the host's local cache manager.
package com.tc.object.servermap.localcache;

public interface L1ServerMapLocalCacheManager {
}
