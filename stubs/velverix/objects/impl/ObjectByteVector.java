/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.impl;

import java.io.BufferedReader;
import java.io.IOException;

/** A vector of bytes (MPEG-7 edge histogram); plainest working form, as {@link IntegerVector}. */
public class ObjectByteVector extends IntegerVector {
    private static final long serialVersionUID = 1L;

    public ObjectByteVector(BufferedReader stream) throws IOException {
        super(stream, Byte.MIN_VALUE, Byte.MAX_VALUE);
    }

    public byte[] getVectorData() {
        byte[] ret = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            ret[i] = (byte) data[i];
        }
        return ret;
    }
}
