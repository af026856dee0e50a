/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import velverix.objects.LocalAbstractObject;

/** A vector of floats; data line = the values separated by commas. */
public abstract class ObjectFloatVector extends LocalAbstractObject {
    private static final long serialVersionUID = 1L;

    protected final float[] data;

    protected ObjectFloatVector(String locatorURI, float[] data) {
        super(locatorURI);
        this.data = data;
    }

    protected ObjectFloatVector(BufferedReader stream) throws IOException {
        String[] values = readObjectComments(stream).trim().split("[,\\s]+");
        data = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = Float.parseFloat(values[i]);
        }
    }

    public float[] getVectorData() {
        return data.clone();
    }

    @Override
    protected void writeData(OutputStream stream) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(i == 0 ? "" : ",").append(data[i]);
        }
        stream.write(sb.append('\n').toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Euclidean distance of two float vectors. */
    protected static float l2(float[] a, float[] b) {
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            double d = a[i] - b[i];
            sum += d * d;
        }
        return (float) Math.sqrt(sum);
    }
}
