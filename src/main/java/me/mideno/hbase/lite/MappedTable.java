/*
 * Builds lazy MapReduce pipelines over an HBase table: the public constructor sets up a table-scan
 * job with MapperAdaptor, while map and partitionBy only compose serializable functions over the
 * converted row, and nothing runs until reduce. Each reduce goes through run, which serializes the
 * key, element and reducer functions into a copy of the job configuration, creates a throwaway
 * result table, runs the job into it and reads the results back. Every derived MappedTable and
 * Partitioned shares one configuration object, and each reduce starts its own job and temporary
 * table.
 */
package me.mideno.hbase.lite;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.ColumnFamilyDescriptorBuilder;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.client.TableDescriptorBuilder;
import org.apache.hadoop.hbase.mapreduce.TableMapReduceUtil;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapreduce.Job;

public class MappedTable<T> implements Mapped<T> {
    /**
     * Configuration from the scan job built in the public constructor; derived instances reuse it,
     * and run works on a copy, so storing functions never alters it.
     */
    private final Configuration conf;
    /**
     * Maps a converted row to this table's element; it starts as a plain cast and grows by
     * composition in map.
     */
    private final SerializableFunction<Object, T> elementFunction;

    public MappedTable(Configuration conf, String tableName, Converter<T> converter) throws IOException {
        Job job = Job.getInstance(conf);
        // An unrestricted Scan feeds every row of the table to the mapper, which emits serialized
        // key and element bytes.
        TableMapReduceUtil.initTableMapperJob(tableName, new Scan(), MapperAdaptor.class, BytesWritable.class, BytesWritable.class, job);
        job.setJarByClass(converter.getClass());
        this.conf = job.getConfiguration();
        // Tasks rebuild the converter from this class name through ReflectionUtils, so the
        // converter class needs a no-argument constructor.
        this.conf.setClass("hbase.lite.converter", converter.getClass(), Converter.class);
        this.elementFunction = row -> (T) row;
    }

    private MappedTable(Configuration conf, SerializableFunction<Object, T> elementFunction) {
        this.conf = conf;
        this.elementFunction = elementFunction;
    }

    public <P> Partitioned<P, T> partitionBy(PartitionFunction<T, P> partitionFunction) {
        // The key is the partition function applied to the current element, e.g. age -> age > 35
        // keys a row holding 40 as true; the element itself is unchanged.
        return partitioned(map(partitionFunction).elementFunction);
    }

    public <I> MappedTable<I> map(SerializableFunction<T, I> mapFunction) {
        SerializableFunction<Object, T> element = elementFunction;
        // Copying to a local lets the lambda capture only the previous function, not this
        // instance; map(a).map(b) yields row -> b(a(cast(row))).
        return new MappedTable<>(conf, row -> mapFunction.apply(element.apply(row)));
    }

    public <R> R reduce(SerializableFunction<Iterable<T>, R> reduceFunction) throws IOException {
        // Every row gets the key null, so all elements share one group and the single result is
        // looked up under null.
        return (R) run(row -> null, reduceFunction, ReducerAdaptor.class).get(null);
    }

    private <K> Partitioned<K, T> partitioned(SerializableFunction<Object, K> keyFunction) {
        SerializableFunction<Object, T> element = elementFunction;
        return new Partitioned<K, T>() {
            public <P> Partitioned<List, T> partitionBy(PartitionFunction<T, P> partitionFunction) {
                // Keys nest as lists: partitioning by p then q keys a row as [p, q], e.g. [true,
                // true] for 40 with age > 35 then age > 25.
                return partitioned(row -> Arrays.asList(keyFunction.apply(row), partitionFunction.apply(element.apply(row))));
            }

            public <I> Partitioned<K, I> map(SerializableFunction<T, I> mapFunction) {
                // The key function still reads the raw converted row, so mapping elements
                // afterwards does not change how rows are grouped.
                return MappedTable.this.map(mapFunction).partitioned(keyFunction);
            }

            public <R extends Serializable> Map<K, R> reduce(SerializableFunction<Iterable<T>, R> reducerFunction) throws IOException {
                return run(keyFunction, reducerFunction, PartitionedReducerAdaptor.class);
            }
        };
    }

    private Map run(SerializableFunction keyFunction, SerializableFunction reducerFunction, Class reducerClass) throws IOException {
        Job job = Job.getInstance(conf);
        TempStorage storage = TempStorage.getInstance();
        storage.storeFunction(job.getConfiguration(), "key", keyFunction);
        storage.storeFunction(job.getConfiguration(), "element", elementFunction);
        storage.storeFunction(job.getConfiguration(), "reducer", reducerFunction);
        // A random name keeps repeated or concurrent runs from sharing a result table.
        TableName resultTable = TableName.valueOf("hbase-lite-" + UUID.randomUUID());
        try (Connection connection = ConnectionFactory.createConnection(conf); Admin admin = connection.getAdmin();
             Table table = connection.getTable(resultTable)) {
            admin.createTable(TableDescriptorBuilder.newBuilder(resultTable).setColumnFamily(ColumnFamilyDescriptorBuilder.of(TempStorage.FAMILY)).build());
            try {
                // Reducer output lands in the temporary table, which is why results are read back
                // by scanning it.
                TableMapReduceUtil.initTableReducerJob(resultTable.getNameAsString(), reducerClass, job);
                if (!job.waitForCompletion(false)) {
                    throw new IOException("Job failed");
                }
                return storage.loadResults(table);
            } catch (InterruptedException | ClassNotFoundException e) {
                throw new IOException(e);
            } finally {
                // Runs even when the job fails, so the temporary table is always removed; HBase
                // only deletes a table after it is disabled.
                admin.disableTable(resultTable);
                admin.deleteTable(resultTable);
            }
        }
    }
}
