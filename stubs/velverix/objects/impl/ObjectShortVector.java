/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import velverix.objects.LocalAbstractObject;

/**
 * A vector of shorts (MPEG-7 colour structure); plainest working form: data line = the values separated by commas,
 * distance = L1.
 */
public class ObjectShortVector extends LocalAbstractObject {
    private static final long serialVersionUID = 1L;

    protected final short[] data;

    public ObjectShortVector(BufferedReader stream) throws IOException {
        int[] values = ObjectIntVector.parseInts(readObjectComments(stream));
        data = new short[values.length];
        for (int i = 0; i < values.length; i++) {
            if (values[i] != (short) values[i]) {
                throw new NumberFormatException("Value out of short range: " + values[i]);
            }
            data[i] = (short) values[i];
        }
    }

    public short[] getVectorData() {
        return data.clone();
    }

    private int[] ints() {
        int[] ret = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            ret[i] = data[i];
        }
        return ret;
    }

    @Override
    protected float getDistanceImpl(LocalAbstractObject obj, float distThreshold) {
        return ObjectIntVector.l1(ints(), ((ObjectShortVector) obj).ints());
    }

    @Override
    public int getSize() {
        return data.length * Short.BYTES;
    }

    @Override
    public boolean dataEquals(Object obj) {
        return obj instanceof ObjectShortVector && Arrays.equals(data, ((ObjectShortVector) obj).data);
    }

    @Override
    public int dataHashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    protected void writeData(OutputStream stream) throws IOException {
        stream.write((ObjectIntVector.join(ints()) + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
