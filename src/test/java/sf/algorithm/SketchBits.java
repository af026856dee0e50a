package sf.algorithm;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

/** Test sketches and their file text (float vectors: {@link SketchTestData}). */
public class SketchBits {

    /** n random sketches of the length; no bit is constant over them (n >= 2), else its correlations are undefined. */
    public static List<BitSet> random(int n, int length, long seed) {
        Random r = new Random(seed);
        List<BitSet> ret = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            BitSet b = new BitSet();
            for (int j = 0; j < length; j++) {
                b.set(j, r.nextBoolean());
            }
            ret.add(b);
        }
        for (int j = 0; j < length; j++) {
            int ones = 0;
            for (BitSet b : ret) {
                ones += b.get(j) ? 1 : 0;
            }
            // ones % n == 0 means the column is all 0 or all 1. Flipping it in sketch j % n breaks
            // that, e.g. n = 3 with column 4 all zero sets bit 4 of sketch 1. For n = 1 the column
            // stays constant.
            if (ones % n == 0) {
                ret.get(j % n).flip(j);
            }
        }
        return ret;
    }

    /** A copy at Hamming distance count, flipping random positions below length. */
    public static BitSet flip(BitSet b, int count, int length, Random r) {
        BitSet ret = (BitSet) b.clone();
        // count must not exceed length, or the loop never ends. Picking a position twice is
        // harmless, because it is set from b, not toggled.
        while (ham(ret, b) < count) {
            int i = r.nextInt(length);
            ret.set(i, !b.get(i));
        }
        return ret;
    }

    public static int ham(BitSet a, BitSet b) {
        BitSet c = (BitSet) a.clone();
        c.xor(b);
        return c.cardinality();
    }

    /** Sketch file text, locators first, first+1, ... */
    public static String sketches(List<BitSet> sketches, int first) {
        StringBuilder sb = new StringBuilder();
        for (BitSet s : sketches) {
            long[] longs = s.toLongArray();
            // An empty sketch has no longs; "0" keeps its data line from being empty.
            sb.append("#objectKey ").append(first++).append("\n").append(longs.length == 0 ? "0" : "");
            for (int j = 0; j < longs.length; j++) {
                sb.append(j == 0 ? "" : ",").append(longs[j]);
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /** Bit i of each sketch, as a bit set over the sketches (an inverted sketch). */
    public static BitSet column(List<BitSet> sketches, int i) {
        BitSet ret = new BitSet();
        for (int j = 0; j < sketches.size(); j++) {
            ret.set(j, sketches.get(j).get(i));
        }
        return ret;
    }

    /** n * |a and b| - |a| * |b|: n^2 times the covariance of the inverted sketches a and b over n objects. */
    public static double covariance(BitSet a, BitSet b, int n) {
        BitSet both = (BitSet) a.clone();
        both.and(b);
        return (double) n * both.cardinality() - (double) a.cardinality() * b.cardinality();
    }

    /** The Pearson correlation of the inverted sketches a and b over n objects. */
    public static double correlation(BitSet a, BitSet b, int n) {
        // NaN when a or b is constant, because covariance(a, a, n) = n|a| - |a|^2 is 0 for |a| = 0
        // or n.
        return covariance(a, b, n) / Math.sqrt(covariance(a, a, n) * covariance(b, b, n));
    }

    public static List<Integer> sortedDistances(BitSet query, List<BitSet> data) {
        return data.stream().map(d -> ham(query, d)).sorted().collect(Collectors.toList());
    }
}
