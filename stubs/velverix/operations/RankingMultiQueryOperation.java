/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations;

import velverix.objects.DistanceFunctionMultiObject;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.RankedAbstractObject;
import velverix.objects.util.RankedSortedCollection;

/** A ranking operation with several query objects: objects are ranked by the aggregate of their distances to them. */
public abstract class RankingMultiQueryOperation extends RankingQueryOperation {
    private static final long serialVersionUID = 1L;

    private final LocalAbstractObject[] queryObjects;
    private final DistanceFunctionMultiObject<? super LocalAbstractObject> distanceFunction;

    protected RankingMultiQueryOperation(LocalAbstractObject[] queryObjects, AnswerType answerType,
            DistanceFunctionMultiObject<? super LocalAbstractObject> distanceFunction, RankedSortedCollection answer) {
        super(answerType, answer);
        this.queryObjects = queryObjects.clone();
        this.distanceFunction = distanceFunction;
    }

    public LocalAbstractObject[] getQueryObjects() {
        return queryObjects.clone();
    }

    public int getQueryObjectsCount() {
        return queryObjects.length;
    }

    /** Adds the object, ranked by its aggregated distance, if it belongs to the answer; null if it does not. */
    public RankedAbstractObject addToAnswer(LocalAbstractObject object) {
        return addToAnswer(object, distanceFunction.getDistanceMultiObject(queryObjects, object), null);
    }
}
