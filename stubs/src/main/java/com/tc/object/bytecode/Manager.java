// Stand-in for the host's client manager.
package com.tc.object.bytecode;

public interface Manager {
}
