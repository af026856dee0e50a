/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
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

    public abstract int getSize();

    public abstract boolean dataEquals(Object obj);

    public abstract int dataHashCode();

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
