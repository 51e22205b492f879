/*
 * Serializable function passed to partitionBy to derive a key from an element.
 */
package me.mideno.hbase.lite;

public interface PartitionFunction<T, R> extends SerializableFunction<T, R> {
}
