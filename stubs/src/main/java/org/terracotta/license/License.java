// Stand-in for the licence library's licence.
package org.terracotta.license;

import java.util.Date;

public interface License {

  Date expirationDate();
}
