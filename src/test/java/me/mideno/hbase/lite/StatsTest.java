package me.mideno.hbase.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class StatsTest {

    @Test
    public void emptyInputGivesZero() {
        assertEquals(Long.valueOf(0), Stats.sumInts(Collections.emptyList()));
        assertEquals(Long.valueOf(0), Stats.sumLongs(Collections.emptyList()));
        assertEquals(Double.valueOf(0), Stats.sumFloats(Collections.emptyList()));
        assertEquals(Double.valueOf(0), Stats.sum(Collections.emptyList()));
        assertEquals(Long.valueOf(0), Stats.count(Collections.emptyList()));
    }

    @Test
    public void sumIntsAddsInALong() {
        assertEquals(Long.valueOf(4294967294L), Stats.sumInts(Arrays.asList(Integer.MAX_VALUE, Integer.MAX_VALUE)));
    }

    @Test
    public void nullElements() {
        assertThrows(NullPointerException.class, () -> Stats.sumInts(Arrays.asList(1, null)));
        assertThrows(NullPointerException.class, () -> Stats.sum(Arrays.asList(1.0, null)));
        assertEquals(Long.valueOf(2), Stats.count(Arrays.asList("a", null)));
    }
}
