// Stand-in for the host's self-managed object store.
package com.tc.object;

public interface TCObjectSelfStore {
}
