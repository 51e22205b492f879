/*
 * Declares a chainable pipeline stage: map gives another stage, partitionBy gives a keyed stage,
 * and reduce ends the chain with one result.
 */
package me.mideno.hbase.lite;

import java.io.IOException;

public interface Mapped<T> {

    public <P> Partitioned<P, T> partitionBy(PartitionFunction<T, P> partitionFunction);

    public <I> Mapped<I> map(SerializableFunction<T, I> mapFunction);

    public <R> R reduce(SerializableFunction<Iterable<T>, R> reduceFunction) throws IOException;
}
