/*
 * Mapper side of every job: once per task it rebuilds the converter and the key and element
 * functions from the job configuration, then turns each scanned row into serialized key and
 * element bytes.
 */
package me.mideno.hbase.lite;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.io.ImmutableBytesWritable;
import org.apache.hadoop.hbase.mapreduce.TableMapper;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.util.ReflectionUtils;

class MapperAdaptor extends TableMapper<BytesWritable, BytesWritable> {
    private Converter<?> converter;
    private SerializableFunction keyFunction;
    private SerializableFunction elementFunction;

    @Override
    protected void setup(Context context) {
        Configuration conf = context.getConfiguration();
        converter = ReflectionUtils.newInstance(conf.getClass("hbase.lite.converter", null, Converter.class), conf);
        keyFunction = TempStorage.getInstance().loadFunction(conf, "key");
        elementFunction = TempStorage.getInstance().loadFunction(conf, "element");
    }

    @Override
    protected void map(ImmutableBytesWritable row, Result value, Context context) throws IOException, InterruptedException {
        // Both outputs come from the same converted value and the HBase row key is ignored; the
        // shuffle groups rows by equal serialized key bytes.
        Object converted = converter.convert(value);
        context.write(new BytesWritable(SerializableUtils.toBytes(keyFunction.apply(converted))),
                new BytesWritable(SerializableUtils.toBytes(elementFunction.apply(converted))));
    }
}
