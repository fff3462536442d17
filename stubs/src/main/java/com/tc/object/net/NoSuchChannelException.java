// Stand-in for the host's failure to find a client channel.
package com.tc.object.net;

public class NoSuchChannelException extends Exception {
}
