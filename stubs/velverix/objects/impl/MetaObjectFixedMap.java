/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;
import velverix.objects.DistanceFunction;
import velverix.objects.LocalAbstractObject;
import velverix.objects.MetaObject;

/**
 * A meta object with any named fields; plainest working form, text form as in {@link MetaObject}.
 * Its distance is the one set by {@link #setDistance}, else the sum of the sub-objects' distances over the common fields.
 */
public class MetaObjectFixedMap extends MetaObject {
    private static final long serialVersionUID = 1L;

    /** Distance set for this object (a per-query setting, not stored data). */
    private transient DistanceFunction distance;

    public MetaObjectFixedMap(String locatorURI, Map<String, LocalAbstractObject> objects) {
        super(locatorURI);
        this.objects.putAll(objects);
    }

    /** A copy of the original with the field added or replaced. */
    public MetaObjectFixedMap(MetaObject original, LocalAbstractObject addObject, String addObjectName) {
        this(original.getLocatorURI(), original.getObjectMap());
        objects.put(addObjectName, addObject);
        if (original instanceof MetaObjectFixedMap) {
            distance = ((MetaObjectFixedMap) original).distance;
        }
    }

    public MetaObjectFixedMap(BufferedReader stream) throws IOException {
        readObjects(stream);
    }

    public boolean containsObject(String name) {
        return objects.containsKey(name);
    }

    public void setDistance(DistanceFunction distance) {
        this.distance = distance;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected float getDistanceImpl(LocalAbstractObject obj, float distThreshold) {
        if (distance != null) {
            return distance.getDistance(this, obj);
        }
        return sumOfDistances((MetaObject) obj, null);
    }
}
