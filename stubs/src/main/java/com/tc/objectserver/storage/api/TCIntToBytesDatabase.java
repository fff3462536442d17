// Stand-in for the host's storage API: a database the environment hands on unchanged.
package com.tc.objectserver.storage.api;

public interface TCIntToBytesDatabase {
}
