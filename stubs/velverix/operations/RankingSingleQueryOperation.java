/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations;

import velverix.objects.LocalAbstractObject;
import velverix.objects.util.RankedAbstractObject;
import velverix.objects.util.RankedSortedCollection;

/** A ranking operation with one query object: objects are ranked by their distance to it. */
public abstract class RankingSingleQueryOperation extends RankingQueryOperation {
    private static final long serialVersionUID = 1L;

    protected final LocalAbstractObject queryObject;

    protected RankingSingleQueryOperation(LocalAbstractObject queryObject, AnswerType answerType, RankedSortedCollection answer) {
        super(answerType, answer);
        this.queryObject = queryObject;
    }

    public LocalAbstractObject getQueryObject() {
        return queryObject;
    }

    /** Adds the object if it belongs to the answer; null if it does not. */
    public RankedAbstractObject addToAnswer(LocalAbstractObject object) {
        return addToAnswer(object, Float.MAX_VALUE);
    }

    /** Adds the object if its distance is within the threshold and it belongs to the answer. */
    public RankedAbstractObject addToAnswer(LocalAbstractObject object, float distThreshold) {
        float distance = answer.usesOriginalDistance() ? queryObject.getDistance(object, distThreshold) : 0f;
        if (distance > distThreshold) {
            return null;
        }
        return addToAnswer(object, distance, null);
    }
}
