// Stand-in for the host's common server settings.
package com.tc.config.schema;

import java.io.File;

public interface CommonL2Config {

  File indexPath();
}
