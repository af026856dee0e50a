/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import velverix.objects.LocalAbstractObject;

/** A vector of ints (MPEG-7 scalable colour); plainest working form, as {@link IntegerVector}. */
public class ObjectIntVector extends IntegerVector {
    private static final long serialVersionUID = 1L;

    public ObjectIntVector(BufferedReader stream) throws IOException {
        super(stream, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public int[] getVectorData() {
        return data.clone();
    }
}

/**
 * A vector of integral values, the plainest working form shared by the int, short and byte vectors:
 * data line = the values separated by commas, distance = L1.
 */
abstract class IntegerVector extends LocalAbstractObject {
    private static final long serialVersionUID = 1L;

    protected final int[] data;

    IntegerVector(BufferedReader stream, int min, int max) throws IOException {
        data = parseInts(readObjectComments(stream));
        for (int value : data) {
            if (value < min || value > max) {
                throw new NumberFormatException("Value out of range [" + min + ", " + max + "]: " + value);
            }
        }
    }

    @Override
    protected float getDistanceImpl(LocalAbstractObject obj, float distThreshold) {
        return l1(data, ((IntegerVector) obj).data);
    }

    @Override
    protected void writeData(OutputStream stream) throws IOException {
        stream.write((join(data) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Parses ints separated by commas or spaces (empty = none). */
    static int[] parseInts(String s) {
        String trimmed = s.trim();
        if (trimmed.isEmpty()) {
            return new int[0];
        }
        return Arrays.stream(trimmed.split("[,\\s]+")).mapToInt(Integer::parseInt).toArray();
    }

    /** The values separated by commas. */
    static String join(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "" : ",").append(values[i]);
        }
        return sb.toString();
    }

    /** Sum of absolute differences. */
    static float l1(int[] a, int[] b) {
        float sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += Math.abs(a[i] - b[i]);
        }
        return sum;
    }
}
