/*
 * Starts a single-node HBase cluster with an ages table holding 30, 40 and 50, then checks
 * full-table and partitioned reductions against hand-computed values, plus the Stats rules the
 * pipeline relies on.
 */
package me.mideno.hbase.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Arrays;

import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.BeforeClass;
import org.junit.Test;

public class MappedTableTest {
    private static final byte[] FAMILY = Bytes.toBytes("f");
    private static final HBaseTestingUtility UTIL = new HBaseTestingUtility();

    /**
     * Stores each age both as row key and as cell value, and reads it back from the first cell.
     */
    static class AgeConverter implements Converter<Integer> {
        public Integer convert(Result from) {
            return Bytes.toInt(from.value());
        }

        public Put toPut(Integer age) {
            return new Put(Bytes.toBytes(age)).addColumn(FAMILY, FAMILY, Bytes.toBytes(age));
        }
    }

    @BeforeClass
    public static void startCluster() throws Exception {
        UTIL.startMiniCluster();
        Converter<Integer> converter = new AgeConverter();
        UTIL.createTable(TableName.valueOf("ages"), FAMILY).put(Arrays.asList(converter.toPut(30), converter.toPut(40), converter.toPut(50)));
    }

    private static MappedTable<Integer> table(String name) throws IOException {
        return new MappedTable<>(UTIL.getConfiguration(), name, new AgeConverter());
    }

    @Test
    public void runsEachJob() throws IOException {
        assertEquals((Long) 3L, table("ages").reduce(Stats::count));
        // Ages divided by ten give 3, 4 and 5, summing to 12.
        assertEquals((Long) 12L, table("ages").map(age -> age / 10).reduce(Stats::sumInts));
        Partitioned<Boolean, Integer> partitioned = table("ages").partitionBy(age -> age > 35);
        assertEquals(ImmutableMap.of(false, 1L, true, 2L), partitioned.reduce(Stats::count));
        // False holds only 30, giving 3; true holds 40 and 50, giving 4 + 5 = 9.
        assertEquals(ImmutableMap.of(false, 3L, true, 9L), partitioned.map(age -> age / 10).reduce(Stats::sumInts));
        // Every age is above 25, so the second list element is always true and the groups keep the
        // 1 and 2 counts of the first split.
        assertEquals(ImmutableMap.of(Arrays.asList(false, true), 1L, Arrays.asList(true, true), 2L),
                partitioned.partitionBy(age -> age > 25).reduce(Stats::count));
        // Reducing over a table that does not exist must surface as an IOException.
        assertThrows(IOException.class, () -> table("missing").reduce(Stats::count));
    }

    @Test
    public void statsRules() {
        assertEquals((Long) 0L, Stats.sumInts(Arrays.asList()));
        // Twice Integer.MAX_VALUE is 4294967294, which fits only because the sum is a Long.
        assertEquals((Long) 4294967294L, Stats.sumInts(Arrays.asList(Integer.MAX_VALUE, Integer.MAX_VALUE)));
        // count tallies null elements, while sumInts rejects them with a NullPointerException.
        assertEquals((Long) 2L, Stats.count(Arrays.asList("a", null)));
        assertThrows(NullPointerException.class, () -> Stats.sumInts(Arrays.asList(1, null)));
    }
}
