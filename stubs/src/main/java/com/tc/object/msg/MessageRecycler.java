// Stand-in for the host's recycler of transaction messages; handed on only.
package com.tc.object.msg;

public interface MessageRecycler {
}
