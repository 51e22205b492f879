package me.mideno.hbase.lite;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.Mutation;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapreduce.JobContext;
import org.apache.hadoop.mapreduce.TaskInputOutputContext;

/**
 * Carries what one job hands between the client and its tasks: functions go out in the job's
 * Configuration, results come back through a temporary table written by the reducers.
 */
class TempStorage {
    static final String KEY_FUNCTION = "hbase.lite.key.function";
    static final String ELEMENT_FUNCTION = "hbase.lite.element.function";
    static final String REDUCER_FUNCTION = "hbase.lite.reducer.function";
    static final byte[] FAMILY = Bytes.toBytes("r");
    private static final byte[] QUALIFIER = Bytes.toBytes("v");
    private static final TempStorage INSTANCE = new TempStorage();

    private TempStorage() {
    }

    static TempStorage getInstance() {
        return INSTANCE;
    }

    void storeFunction(Configuration conf, String name, SerializableFunction<?, ?> function) {
        conf.set(name, Base64.getEncoder().encodeToString(SerializableUtils.toBytes(function)));
    }

    SerializableFunction<?, ?> loadFunction(Configuration conf, String name) {
        return (SerializableFunction<?, ?>) SerializableUtils.fromBytes(Base64.getDecoder().decode(conf.get(name)));
    }

    SerializableFunction<?, ?> loadReducerFunction(JobContext context) {
        return loadFunction(context.getConfiguration(), REDUCER_FUNCTION);
    }

    /**
     * Stores the result of the unpartitioned job under the serialized null key that its mapper gives.
     */
    void storeResult(TaskInputOutputContext<?, ?, ?, Mutation> context, Object result) throws IOException, InterruptedException {
        storeResult(context, new BytesWritable(SerializableUtils.toBytes(null)), result);
    }

    void storeResult(TaskInputOutputContext<?, ?, ?, Mutation> context, BytesWritable key, Object result) throws IOException, InterruptedException {
        context.write(null, new Put(key.copyBytes()).addColumn(FAMILY, QUALIFIER, SerializableUtils.toBytes(result)));
    }

    Map<Object, Object> loadResults(Connection connection, TableName tableName) throws IOException {
        Map<Object, Object> results = new HashMap<>();
        try (Table table = connection.getTable(tableName); ResultScanner scanner = table.getScanner(FAMILY)) {
            for (Result row : scanner) {
                results.put(SerializableUtils.fromBytes(row.getRow()), SerializableUtils.fromBytes(row.getValue(FAMILY, QUALIFIER)));
            }
        }
        return results;
    }
}
