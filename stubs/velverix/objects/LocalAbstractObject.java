/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import velverix.objects.keys.AbstractObjectKey;

/**
 * An object with its data and distance function.
 * Text form: a comment line {@code #objectKey <locator>}, then one data line written by {@link #writeData}.
 */
public abstract class LocalAbstractObject extends AbstractObject {
    private static final long serialVersionUID = 1L;

    protected static final String KEY_COMMENT = "#objectKey ";

    protected LocalAbstractObject() {
    }

    protected LocalAbstractObject(String locatorURI) {
        super(locatorURI);
    }

    public float getDistance(LocalAbstractObject obj) {
        return getDistanceImpl(obj, Float.MAX_VALUE);
    }

    public float getDistance(LocalAbstractObject obj, float distThreshold) {
        return getDistanceImpl(obj, distThreshold);
    }

    protected abstract float getDistanceImpl(LocalAbstractObject obj, float distThreshold);

    /** The data as written by {@link #writeData}. */
    private byte[] data() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeData(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The size of the data in bytes. */
    public int getSize() {
        return data().length;
    }

    /** Whether the object is of the same class with the same data. */
    public boolean dataEquals(Object obj) {
        return obj != null && obj.getClass() == getClass() && Arrays.equals(data(), ((LocalAbstractObject) obj).data());
    }

    public int dataHashCode() {
        return Arrays.hashCode(data());
    }

    protected abstract void writeData(OutputStream stream) throws IOException;

    public void setObjectKey(AbstractObjectKey key) {
        this.locatorURI = key == null ? null : key.getLocatorURI();
    }

    /** Writes the locator comment and the data line. */
    public void write(OutputStream stream) throws IOException {
        if (locatorURI != null) {
            stream.write((KEY_COMMENT + locatorURI + "\n").getBytes(StandardCharsets.UTF_8));
        }
        writeData(stream);
    }

    /**
     * Reads the comment lines before an object's data, keeping the locator, and returns the data line.
     * @throws EOFException at the end of the stream
     */
    protected String readObjectComments(BufferedReader stream) throws IOException {
        String line = stream.readLine();
        while (line != null && line.startsWith("#")) {
            if (line.startsWith(KEY_COMMENT)) {
                locatorURI = line.substring(KEY_COMMENT.length()).trim();
            }
            line = stream.readLine();
        }
        if (line == null) {
            throw new EOFException();
        }
        return line;
    }
}
