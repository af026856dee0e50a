/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.query;

import velverix.objects.LocalAbstractObject;
import velverix.operations.AnswerType;
import velverix.operations.Approximate;

/** A range query answered approximately, within the given local search limit. */
public class ApproxRangeQueryOperation extends RangeQueryOperation implements Approximate {
    private static final long serialVersionUID = 1L;

    private final int localSearchParam;
    private final LocalSearchType localSearchType;

    public ApproxRangeQueryOperation(LocalAbstractObject queryObject, float radius, AnswerType answerType, int localSearchParam,
            LocalSearchType localSearchType, float radiusGuaranteed) {
        super(queryObject, radius, answerType);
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
