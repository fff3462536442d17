// Stand-in for the host's file abstraction.
package com.tc.io;

public interface TCFile {
}
