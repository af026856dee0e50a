/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.util;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;
import java.util.zip.GZIPInputStream;
import velverix.objects.LocalAbstractObject;

/**
 * Reads objects of one class from a text file (gunzipped if the name ends with .gz),
 * each through the class's (BufferedReader) constructor.
 */
public class StreamGenericAbstractObjectIterator<E extends LocalAbstractObject> extends AbstractObjectIterator<E> {
    private final Constructor<?> constructor;
    private final String fileName;
    private BufferedReader reader;
    private E nextObject;

    public StreamGenericAbstractObjectIterator(Class<?> objClass, String fileName) throws IllegalArgumentException, IOException {
        if (!LocalAbstractObject.class.isAssignableFrom(objClass)) {
            throw new IllegalArgumentException(objClass + " is not a LocalAbstractObject");
        }
        try {
            this.constructor = objClass.getConstructor(BufferedReader.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(objClass + " has no public (BufferedReader) constructor", e);
        }
        this.fileName = fileName;
        reset();
    }

    /** Starts again from the beginning of the file. */
    public void reset() throws IOException {
        if (reader != null) {
            reader.close();
        }
        InputStream in = new FileInputStream(fileName);
        if (fileName.endsWith(".gz")) {
            in = new GZIPInputStream(in);
        }
        reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        nextObject = null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean hasNext() {
        if (nextObject == null && reader != null) {
            try {
                nextObject = (E) constructor.newInstance(reader);
            } catch (InvocationTargetException e) {
                if (!(e.getCause() instanceof EOFException)) {
                    throw new IllegalStateException("Cannot read an object from " + fileName, e.getCause());
                }
                close();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return nextObject != null;
    }

    @Override
    public E next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        E ret = nextObject;
        nextObject = null;
        return ret;
    }

    /** Closes the file; no further objects are read. */
    public void close() {
        if (reader == null) {
            return;
        }
        try {
            reader.close();
        } catch (IOException ignore) {
        }
        reader = null;
    }
}
