/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.query;

import velverix.objects.LocalAbstractObject;
import velverix.objects.util.RankedSortedCollection;
import velverix.operations.AnswerType;
import velverix.operations.RankingSingleQueryOperation;

/** The k nearest neighbours of the query object. */
public class KNNQueryOperation extends RankingSingleQueryOperation {
    private static final long serialVersionUID = 1L;

    private final int k;

    public KNNQueryOperation(LocalAbstractObject queryObject, int k) {
        this(queryObject, k, AnswerType.NODATA_OBJECTS);
    }

    public KNNQueryOperation(LocalAbstractObject queryObject, int k, AnswerType answerType) {
        this(queryObject, k, false, answerType, new RankedSortedCollection(k, k));
    }

    public KNNQueryOperation(LocalAbstractObject queryObject, int k, boolean storeMetaDistances, AnswerType answerType, RankedSortedCollection answerCollection) {
        super(queryObject, answerType, answerCollection);
        this.k = k;
        answerCollection.setMaximalCapacity(k);
    }

    public int getK() {
        return k;
    }
}
