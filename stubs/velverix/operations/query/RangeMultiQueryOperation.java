/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.query;

import velverix.objects.AbstractObject;
import velverix.objects.DistanceFunctionMultiObject;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.RankedAbstractObject;
import velverix.objects.util.RankedSortedCollection;
import velverix.operations.AnswerType;
import velverix.operations.RankingMultiQueryOperation;

/** All objects whose aggregated distance to the query objects is within the radius. */
public class RangeMultiQueryOperation extends RankingMultiQueryOperation {
    private static final long serialVersionUID = 1L;

    private final float radius;

    public RangeMultiQueryOperation(LocalAbstractObject[] queryObjects, float radius, AnswerType answerType,
            DistanceFunctionMultiObject<? super LocalAbstractObject> distanceFunction) {
        super(queryObjects, answerType, distanceFunction, new RankedSortedCollection());
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public RankedAbstractObject addToAnswer(AbstractObject object, float distance, float[] objectDistances) {
        return distance <= radius ? super.addToAnswer(object, distance, objectDistances) : null;
    }
}
