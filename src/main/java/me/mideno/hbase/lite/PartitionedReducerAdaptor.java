/*
 * Hadoop reducer that applies a serialized user reduce function once per key, turning that key's
 * byte values back into objects. The result is handed to TempStorage together with its key. setup
 * loads the function from the job context, and the framework calls it before any reduce.
 */
package me.mideno.hbase.lite;

import com.google.common.collect.Iterables;

import java.io.IOException;
import java.io.Serializable;

import org.apache.hadoop.hbase.mapreduce.TableReducer;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.Text;

class PartitionedReducerAdaptor<I, R extends Serializable> extends TableReducer<BytesWritable, BytesWritable, Text> {
    /**
     * Set in setup and null before it.
     */
    private SerializableFunction<Iterable<I>, R> reducerFunction;


    @Override
    protected void setup(Context context) throws IOException, InterruptedException {
        this.reducerFunction = (SerializableFunction<Iterable<I>, R>) TempStorage.getInstance().loadReducerFunction(context);
    }

    @Override
    protected void reduce(BytesWritable key, Iterable<BytesWritable> values, Context context) throws IOException, InterruptedException {
        // Lazy view: each value is deserialized only when the function iterates it, and a value
        // that fails to deserialize fails the task.
        Iterable<I> domainObjects = Iterables.transform(values, value -> (I)SerializableUtils.fromBytes(value.getBytes()));

        R result = reducerFunction.apply(domainObjects);

        // The key is passed along, so each partition's result is stored under its own key, unlike
        // in ReducerAdaptor.
        TempStorage.getInstance().storeResult(context, key, result);
    }
}
