/*
 * Keyed counterpart of Mapped: map keeps the key type, reduce returns one Serializable result per
 * key, and partitionBy switches the key type to a raw List.
 */
package me.mideno.hbase.lite;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface Partitioned<K, T> {
    public <P> Partitioned<List, T> partitionBy(PartitionFunction<T, P> partitionFunction);
    public <I> Partitioned<K, I> map(SerializableFunction<T, I> mapFunction);
    public <R extends Serializable> Map<K, R> reduce(SerializableFunction<Iterable<T>, R> reducerFunction) throws IOException;
}
