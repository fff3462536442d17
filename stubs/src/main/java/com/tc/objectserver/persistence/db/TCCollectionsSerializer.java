// Stand-in for the host's serializer of managed map keys and values.
package com.tc.objectserver.persistence.db;

import java.io.IOException;

public interface TCCollectionsSerializer {

  byte[] serialize(Object o) throws IOException;

  Object deserialize(byte[] data) throws IOException, ClassNotFoundException;
}
