/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.query;

import java.util.Collection;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.RankedAbstractObject;
import velverix.objects.util.RankedSortedCollection;
import velverix.operations.AnswerType;

/**
 * The k nearest neighbours of the objects with the given locators. The objects are not known here, so the answer
 * is taken over from the kNN query processed in its place ({@link #updateFrom}).
 */
public class KNNQueryByLocatorOperation extends LocatorQueryOperation {
    private static final long serialVersionUID = 1L;

    private final int k;

    public KNNQueryByLocatorOperation(Collection<String> locators, int k, AnswerType answerType) {
        super(locators, answerType, new RankedSortedCollection(k, k));
        this.k = k;
    }

    public int getK() {
        return k;
    }

    /** @throws UnsupportedOperationException always: the query objects are known only by their locators */
    @Override
    public RankedAbstractObject addToAnswer(LocalAbstractObject object) {
        throw new UnsupportedOperationException("the query objects of " + getLocators() + " are known only by locator");
    }
}
