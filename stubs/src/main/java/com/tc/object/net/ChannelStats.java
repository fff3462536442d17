// Stand-in for the host's the statistics of the client channels; handed on only.
package com.tc.object.net;

public interface ChannelStats {
}
