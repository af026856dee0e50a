/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.util;

import java.io.Serializable;
import velverix.objects.AbstractObject;

/** An object with its distance to a query. */
public class RankedAbstractObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final AbstractObject object;
    private final float distance;

    public RankedAbstractObject(AbstractObject object, float distance) {
        this.object = object;
        this.distance = distance;
    }

    public AbstractObject getObject() {
        return object;
    }

    public float getDistance() {
        return distance;
    }
}
