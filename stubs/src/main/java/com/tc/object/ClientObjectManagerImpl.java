// Stand-in for the host's client object manager.
package com.tc.object;

public class ClientObjectManagerImpl {
}
