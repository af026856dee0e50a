/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.impl;

import java.io.BufferedReader;
import java.io.IOException;

/** A vector of shorts (MPEG-7 colour structure); plainest working form, as {@link IntegerVector}. */
public class ObjectShortVector extends IntegerVector {
    private static final long serialVersionUID = 1L;

    public ObjectShortVector(BufferedReader stream) throws IOException {
        super(stream, Short.MIN_VALUE, Short.MAX_VALUE);
    }

    public short[] getVectorData() {
        short[] ret = new short[data.length];
        for (int i = 0; i < data.length; i++) {
            ret[i] = (short) data[i];
        }
        return ret;
    }
}
