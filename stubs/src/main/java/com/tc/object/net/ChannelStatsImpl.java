// Stand-in for the host's statistics of the client channels; handed on only.
package com.tc.object.net;

public class ChannelStatsImpl implements ChannelStats {
}
