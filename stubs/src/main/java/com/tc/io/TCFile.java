// Stand-in for the host's file abstraction.
package com.tc.io;

import java.io.File;

public interface TCFile {

  File getFile();
}
