/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.util;

import velverix.objects.AbstractObject;
import velverix.objects.DistanceFunction;
import velverix.objects.LocalAbstractObject;

/**
 * A ranked collection that ranks by distFunction(referenceObject, o) + weight * original distance;
 * without a distance function it ranks by the original distance.
 */
public class RankedSortedDistFunctionCollection<T extends LocalAbstractObject> extends RankedSortedCollection {
    private static final long serialVersionUID = 1L;

    private final DistanceFunction<? super T> distFunction;
    private final T referenceObject;
    private final float originalDistanceWeight;

    public RankedSortedDistFunctionCollection(DistanceFunction<? super T> distFunction, T referenceObject, float originalDistanceWeight) {
        this.distFunction = distFunction;
        this.referenceObject = referenceObject;
        this.originalDistanceWeight = originalDistanceWeight;
    }

    @Override
    public boolean usesOriginalDistance() {
        return distFunction == null || originalDistanceWeight != 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected float rank(AbstractObject object, float distance) {
        if (distFunction == null) {
            return distance;
        }
        return distFunction.getDistance(referenceObject, (T) object) + originalDistanceWeight * distance;
    }
}
