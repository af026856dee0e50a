package sf.algorithm;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import velverix.objects.impl.ObjectFloatVectorL2;

/** Inputs of the sketch tests and the values expected from them, computed here. */
public final class SketchTestData {

    private SketchTestData() {
    }

    public static float[][] vectors(int n, int dim, long seed) {
        Random r = new Random(seed);
        float[][] v = new float[n][dim];
        for (float[] o : v) {
            for (int k = 0; k < dim; k++) {
                // Two decimal places: a draw of 1.23456 gives round(1234.56) = 1235 and then
                // 12.35.
                o[k] = Math.round(r.nextGaussian() * 1000) / 100f;
            }
        }
        return v;
    }

    /** The vectors as objects, locators prefix + index. */
    public static List<ObjectFloatVectorL2> objects(String prefix, float[][] v) {
        List<ObjectFloatVectorL2> ret = new ArrayList<>();
        for (float[] o : v) {
            ret.add(new ObjectFloatVectorL2(prefix + ret.size(), o));
        }
        return ret;
    }

    /** Object file text, locators prefix + index. */
    public static String text(String prefix, float[][] v) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < v.length; i++) {
            sb.append("#objectKey ").append(prefix).append(i).append('\n');
            for (int k = 0; k < v[i].length; k++) {
                sb.append(k == 0 ? "" : ",").append(v[i][k]);
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    public static float dist(float[] a, float[] b) {
        double sum = 0;
        for (int k = 0; k < a.length; k++) {
            // The sum is kept in double and rounded to float only once, at the end.
            double d = a[k] - b[k];
            sum += d * d;
        }
        return (float) Math.sqrt(sum);
    }

    /** How many of the objects are closer to p0 than to p1. */
    public static int closer(float[][] objects, float[] p0, float[] p1) {
        int ret = 0;
        for (float[] o : objects) {
            // A tie counts as not closer, as in sketch().
            ret += dist(o, p0) < dist(o, p1) ? 1 : 0;
        }
        return ret;
    }

    /** Bit i is set iff o is closer to pivot pairs[i][0] than to pivot pairs[i][1]. */
    public static BitSet sketch(float[] o, float[][] pivots, int[][] pairs) {
        BitSet bits = new BitSet();
        for (int i = 0; i < pairs.length; i++) {
            // Strict comparison: an object equally far from both pivots gets 0.
            bits.set(i, dist(o, pivots[pairs[i][0]]) < dist(o, pivots[pairs[i][1]]));
        }
        return bits;
    }

    /** Pivot-pair CSV of all pairs "p<i>;p<j>" of the pivots, i < j. */
    public static String hyperplanePairs(int pivots) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pivots; i++) {
            for (int j = i + 1; j < pivots; j++) {
                // Only i < j, so n pivots give n(n-1)/2 lines, 66 for 12.
                sb.append("p").append(i).append(";p").append(j).append('\n');
            }
        }
        return sb.toString();
    }

    /** Pivot indexes of the first two columns of "p<i>;p<j>..." lines. */
    public static int[][] pairs(String csv) {
        String[] lines = csv.trim().split("\n");
        int[][] ret = new int[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            String[] f = lines[i].split(";");
            // substring(1) drops the leading "p" of each pivot name.
            ret[i] = new int[]{Integer.parseInt(f[0].substring(1)), Integer.parseInt(f[1].substring(1))};
        }
        return ret;
    }

    /** Sketches of a sketch file by locator. */
    public static Map<String, BitSet> readSketches(String text) {
        Map<String, BitSet> ret = new LinkedHashMap<>();
        String[] lines = text.split("\n");
        // The text is taken as pairs of lines, key then data; an odd last line is ignored.
        for (int i = 0; i + 1 < lines.length; i += 2) {
            String[] s = lines[i + 1].split(",");
            long[] longs = new long[s.length];
            for (int k = 0; k < s.length; k++) {
                longs[k] = Long.parseLong(s[k]);
            }
            ret.put(lines[i].substring("#objectKey ".length()), BitSet.valueOf(longs));
        }
        return ret;
    }
}
