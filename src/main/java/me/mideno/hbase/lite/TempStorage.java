/*
 * Moves job data two ways: functions reach tasks as Base64 text in the Configuration under
 * hbase.lite.<name>, and reducer results come back as rows of the result table, one per key, whose
 * row key and cell are serialized bytes.
 */
package me.mideno.hbase.lite;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapreduce.Reducer;

class TempStorage {
    /**
     * The only column family of the temporary result table that run creates.
     */
    static final byte[] FAMILY = {'r'};
    private static final TempStorage INSTANCE = new TempStorage();

    static TempStorage getInstance() {
        return INSTANCE;
    }

    void storeFunction(Configuration conf, String name, SerializableFunction function) {
        conf.set("hbase.lite." + name, Base64.getEncoder().encodeToString(SerializableUtils.toBytes(function)));
    }

    SerializableFunction loadFunction(Configuration conf, String name) {
        return (SerializableFunction) SerializableUtils.fromBytes(Base64.getDecoder().decode(conf.get("hbase.lite." + name)));
    }

    SerializableFunction loadReducerFunction(Reducer.Context context) {
        return loadFunction(context.getConfiguration(), "reducer");
    }

    void storeResult(Reducer.Context context, Object result) throws IOException, InterruptedException {
        // Unpartitioned results use the serialized form of null as row key, which loadResults
        // turns back into a null map key.
        storeResult(context, new BytesWritable(SerializableUtils.toBytes(null)), result);
    }

    void storeResult(Reducer.Context context, BytesWritable key, Object result) throws IOException, InterruptedException {
        context.write(null, new Put(key.copyBytes()).addColumn(FAMILY, null, SerializableUtils.toBytes(result)));
    }

    Map<Object, Object> loadResults(Table table) throws IOException {
        Map<Object, Object> results = new HashMap<>();
        // row.value() reads the first cell, the one storeResult wrote; HashMap accepts the null
        // key.
        for (Result row : table.getScanner(FAMILY)) {
            results.put(SerializableUtils.fromBytes(row.getRow()), SerializableUtils.fromBytes(row.value()));
        }
        return results;
    }
}
