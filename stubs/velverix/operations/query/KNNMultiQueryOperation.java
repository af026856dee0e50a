/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.query;

import velverix.objects.DistanceFunctionMultiObject;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.RankedSortedCollection;
import velverix.operations.AnswerType;
import velverix.operations.RankingMultiQueryOperation;

/** The k objects with the smallest aggregated distance to the query objects. */
public class KNNMultiQueryOperation extends RankingMultiQueryOperation {
    private static final long serialVersionUID = 1L;

    private final int k;

    public KNNMultiQueryOperation(LocalAbstractObject[] queryObjects, int k, AnswerType answerType,
            DistanceFunctionMultiObject<? super LocalAbstractObject> distanceFunction) {
        super(queryObjects, answerType, distanceFunction, new RankedSortedCollection(k, k));
        this.k = k;
    }

    public int getK() {
        return k;
    }
}
