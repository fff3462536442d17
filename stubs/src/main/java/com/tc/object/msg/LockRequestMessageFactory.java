// Stand-in for the host's message factory.
package com.tc.object.msg;

public interface LockRequestMessageFactory {
}
