/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.query;

import velverix.objects.LocalAbstractObject;
import velverix.objects.util.RankedSortedCollection;
import velverix.operations.AnswerType;
import velverix.operations.Approximate;

/** A kNN query answered approximately, within the given local search limit. */
public class ApproxKNNQueryOperation extends KNNQueryOperation implements Approximate {
    private static final long serialVersionUID = 1L;

    private final int localSearchParam;
    private final LocalSearchType localSearchType;

    public ApproxKNNQueryOperation(LocalAbstractObject queryObject, int k, AnswerType answerType, int localSearchParam, LocalSearchType localSearchType, float radiusGuaranteed) {
        this(queryObject, k, false, answerType, localSearchParam, localSearchType, radiusGuaranteed);
    }

    public ApproxKNNQueryOperation(LocalAbstractObject queryObject, int k, boolean storeMetaDistances, AnswerType answerType, int localSearchParam, LocalSearchType localSearchType, float radiusGuaranteed) {
        this(queryObject, k, storeMetaDistances, answerType, localSearchParam, localSearchType, radiusGuaranteed, new RankedSortedCollection(k, k));
    }

    public ApproxKNNQueryOperation(LocalAbstractObject queryObject, int k, boolean storeMetaDistances, AnswerType answerType, int localSearchParam, LocalSearchType localSearchType, float radiusGuaranteed, RankedSortedCollection answerCollection) {
        super(queryObject, k, storeMetaDistances, answerType, answerCollection);
        this.localSearchParam = localSearchParam;
        this.localSearchType = localSearchType;
    }

    @Override
    public LocalSearchType getLocalSearchType() {
        return localSearchType;
    }

    @Override
    public int getLocalSearchParam() {
        return localSearchParam;
    }
}
