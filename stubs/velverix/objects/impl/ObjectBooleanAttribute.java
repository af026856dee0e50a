/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import velverix.objects.LocalAbstractObject;

/**
 * A boolean attribute. Plainest working form: the distance is 0 between equal values, else 1.
 * Data line = {@code true} or {@code false}.
 */
public class ObjectBooleanAttribute extends LocalAbstractObject {
    private static final long serialVersionUID = 1L;

    private final boolean value;

    public ObjectBooleanAttribute(boolean value) {
        this.value = value;
    }

    public ObjectBooleanAttribute(BufferedReader stream) throws IOException {
        this.value = Boolean.parseBoolean(readObjectComments(stream).trim());
    }

    public boolean getAttributeValue() {
        return value;
    }

    @Override
    protected float getDistanceImpl(LocalAbstractObject obj, float distThreshold) {
        return value == ((ObjectBooleanAttribute) obj).value ? 0f : 1f;
    }

    @Override
    protected void writeData(OutputStream stream) throws IOException {
        stream.write((value + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
