/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import velverix.objects.LocalAbstractObject;

/**
 * A string value. Plainest working form: the distance is 0 between equal strings, else 1.
 * Data line = the string.
 */
public class ObjectString extends LocalAbstractObject {
    private static final long serialVersionUID = 1L;

    private final String data;

    public ObjectString(String data) {
        this.data = data;
    }

    public ObjectString(BufferedReader stream) throws IOException {
        this.data = readObjectComments(stream);
    }

    public String getStringData() {
        return data;
    }

    @Override
    protected float getDistanceImpl(LocalAbstractObject obj, float distThreshold) {
        return data.equals(((ObjectString) obj).data) ? 0f : 1f;
    }

    @Override
    protected void writeData(OutputStream stream) throws IOException {
        stream.write((data + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
