/*
 * Maps an HBase Result to a domain object, and a domain object back to a Put.
 */
package me.mideno.hbase.lite;

import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;

public interface Converter<T> {
    T convert(Result from);
    Put toPut(T object);
}
