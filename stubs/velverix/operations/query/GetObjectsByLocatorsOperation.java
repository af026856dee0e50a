/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.RankedAbstractObject;
import velverix.objects.util.RankedSortedCollection;
import velverix.operations.AnswerType;
import velverix.operations.RankingQueryOperation;

/** The objects with the given locators, ranked by the distance to the query object if there is one, else in the order found. */
public class GetObjectsByLocatorsOperation extends RankingQueryOperation {
    private static final long serialVersionUID = 1L;

    private final Collection<String> locators;
    private final LocalAbstractObject queryObject;

    public GetObjectsByLocatorsOperation(Collection<String> locators, LocalAbstractObject queryObject, AnswerType answerType) {
        super(answerType, new RankedSortedCollection());
        this.locators = Collections.unmodifiableList(new ArrayList<>(locators));
        this.queryObject = queryObject;
    }

    public Collection<String> getLocators() {
        return locators;
    }

    /** Adds the object if it has one of the locators. */
    @Override
    public RankedAbstractObject addToAnswer(LocalAbstractObject object) {
        if (!locators.contains(object.getLocatorURI())) {
            return null;
        }
        return addToAnswer(object, queryObject == null ? 0f : queryObject.getDistance(object), null);
    }
}
