/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import velverix.objects.LocalAbstractObject;

/**
 * A vector of bytes (MPEG-7 edge histogram); plainest working form: data line = the values separated by commas,
 * distance = L1.
 */
public class ObjectByteVector extends LocalAbstractObject {
    private static final long serialVersionUID = 1L;

    protected final byte[] data;

    public ObjectByteVector(BufferedReader stream) throws IOException {
        int[] values = ObjectIntVector.parseInts(readObjectComments(stream));
        data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            if (values[i] != (byte) values[i]) {
                throw new NumberFormatException("Value out of byte range: " + values[i]);
            }
            data[i] = (byte) values[i];
        }
    }

    public byte[] getVectorData() {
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
        return ObjectIntVector.l1(ints(), ((ObjectByteVector) obj).ints());
    }

    @Override
    public int getSize() {
        return data.length * Byte.BYTES;
    }

    @Override
    public boolean dataEquals(Object obj) {
        return obj instanceof ObjectByteVector && Arrays.equals(data, ((ObjectByteVector) obj).data);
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
