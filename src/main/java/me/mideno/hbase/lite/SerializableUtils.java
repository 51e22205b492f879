/*
 * Wraps Commons Lang Java serialization; toBytes throws ClassCastException for a non-Serializable
 * object.
 */
package me.mideno.hbase.lite;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

class SerializableUtils {

    static byte[] toBytes(Object object) {
        return SerializationUtils.serialize((Serializable) object);
    }

    static Object fromBytes(byte[] bytes) {
        return SerializationUtils.deserialize(bytes);
    }
}
