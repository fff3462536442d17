// Stand-in for the host's description of a client management bean.
package com.tc.object.config;

public interface MBeanSpec {
}
