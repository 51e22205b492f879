/*
 * Static helpers that fold an Iterable into a sum or a count. An empty Iterable gives zero.
 */
package me.mideno.hbase.lite;

public class Stats {

    /**
     * Sums into a long, so two elements of Integer.MAX_VALUE give 4294967294 rather than wrapping.
     * A null element throws NullPointerException on unboxing.
     */
    public static Long sumInts(Iterable<? extends Integer> numbers) {
        long sum = 0L;
        for(Integer n : numbers) {
            sum += n;
        }
        return sum;
    }

    public static Long sumLongs(Iterable<? extends Long> numbers) {
        Long sum = 0L;
        for(Long n : numbers) {
            sum += n;
        }
        return sum;
    }

    /**
     * Each Float is widened and summed in double.
     */
    public static Double sumFloats(Iterable<? extends Float> numbers) {
        double sum = 0;
        for(Float n : numbers) {
            sum += n;
        }
        return sum;
    }

    public static Double sum(Iterable<? extends Double> numbers) {
        double sum = 0;
        for(Double n : numbers) {
            sum += n;
        }
        return sum;
    }

    /**
     * Walks the whole Iterable, so a one-shot Iterable is used up.
     */
    public static Long count(Iterable iterable) {
        long count = 0;
        for(Object o : iterable) {
            count++;
        }
        return count;
    }

}
