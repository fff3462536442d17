// Stand-in for the host's message factory.
package com.tc.net.protocol.tcm;

public interface GeneratedMessageFactory {
}
