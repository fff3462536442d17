/*
 * Adapts a TCCollectionsSerializer to the off-heap store's Portability contract, turning objects
 * into byte buffers and back. Any serializer failure is rethrown as an AssertionError.
 */
package com.tc.objectserver.storage.cache.offheap.api;

import com.tc.objectserver.persistence.db.TCCollectionsSerializer;
import com.terracottatech.offheapstore.storage.portability.Portability;

import java.nio.ByteBuffer;

public class MapDataPortability implements Portability<Object> {
    private final TCCollectionsSerializer serializer;

    public MapDataPortability(TCCollectionsSerializer serializer) {
      this.serializer = serializer;
    }

    public Object decode(ByteBuffer buffer) {
        byte[] buff;
        try {
            // Copies every remaining byte, so the whole remainder is read as one serialized value
            // and the buffer's position ends at its limit.
            buff = new byte[buffer.remaining()];
            buffer.get(buff);
            return serializer.deserialize(buff);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public ByteBuffer encode(Object o) {
        try {
            return ByteBuffer.wrap(serializer.serialize(o));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public boolean equals(Object value, ByteBuffer readBuffer) {
        // Compares by fully deserializing the stored bytes and calling value.equals, so value must
        // be non-null.
        return value.equals(decode(readBuffer));
    }
}
