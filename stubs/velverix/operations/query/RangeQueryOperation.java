/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.query;

import velverix.objects.LocalAbstractObject;
import velverix.objects.util.RankedAbstractObject;
import velverix.objects.util.RankedSortedCollection;
import velverix.operations.AnswerType;
import velverix.operations.RankingSingleQueryOperation;

/** All objects within the radius of the query object. */
public class RangeQueryOperation extends RankingSingleQueryOperation {
    private static final long serialVersionUID = 1L;

    private final float radius;

    public RangeQueryOperation(LocalAbstractObject queryObject, float radius, AnswerType answerType) {
        super(queryObject, answerType, new RankedSortedCollection());
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public RankedAbstractObject addToAnswer(LocalAbstractObject object) {
        return addToAnswer(object, radius);
    }
}
