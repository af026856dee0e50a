/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import velverix.objects.keys.AbstractObjectKey;

/**
 * An object made of named sub-objects (fields); plainest working form of the framework's meta object.
 * Text form: after the locator comment a data line {@code name1=full.class.Name1;name2=full.class.Name2;...},
 * then for each field in that order the sub-object's own data line(s), as read by its (BufferedReader) constructor.
 * The sub-objects get the meta object's locator.
 */
public abstract class MetaObject extends LocalAbstractObject {
    private static final long serialVersionUID = 1L;

    /** The fields in their text-form order. */
    protected final Map<String, LocalAbstractObject> objects = new LinkedHashMap<>();

    protected MetaObject() {
    }

    protected MetaObject(String locatorURI) {
        super(locatorURI);
    }

    /** Returns the sub-object of the field, or null if absent. */
    public LocalAbstractObject getObject(String fieldName) {
        return objects.get(fieldName);
    }

    public Map<String, LocalAbstractObject> getObjectMap() {
        return Collections.unmodifiableMap(objects);
    }

    /** Reads the text form (header line, then each field's data) into {@link #objects}. */
    protected final void readObjects(BufferedReader stream) throws IOException {
        for (String field : readObjectComments(stream).split(";")) {
            if (field.trim().isEmpty()) {
                continue;
            }
            int eq = field.indexOf('=');
            String name = eq < 0 ? field : field.substring(0, eq).trim();
            LocalAbstractObject obj;
            try {
                obj = (LocalAbstractObject) Class.forName(field.substring(eq + 1).trim()).getConstructor(BufferedReader.class).newInstance(stream);
            } catch (ReflectiveOperationException | RuntimeException e) {
                Throwable cause = e.getCause() == null ? e : e.getCause();
                throw new IOException("Cannot read field '" + name + "' of meta object " + locatorURI, cause);
            }
            obj.setObjectKey(new AbstractObjectKey(locatorURI));
            objects.put(name, obj);
        }
    }

    /** Sum of the weighted distances of the fields both objects have; weights null = all 1, a field without a weight does not count. */
    protected final float sumOfDistances(MetaObject other, Map<String, Float> weights) {
        float sum = 0;
        for (Map.Entry<String, LocalAbstractObject> e : objects.entrySet()) {
            LocalAbstractObject o = other.objects.get(e.getKey());
            Float weight = weights == null ? Float.valueOf(1f) : weights.get(e.getKey());
            if (o != null && weight != null) {
                sum += weight * e.getValue().getDistance(o);
            }
        }
        return sum;
    }

    @Override
    protected void writeData(OutputStream stream) throws IOException {
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, LocalAbstractObject> e : objects.entrySet()) {
            header.append(header.length() == 0 ? "" : ";").append(e.getKey()).append('=').append(e.getValue().getClass().getName());
        }
        stream.write(header.append('\n').toString().getBytes(StandardCharsets.UTF_8));
        for (LocalAbstractObject o : objects.values()) {
            o.writeData(stream);
        }
    }
}
