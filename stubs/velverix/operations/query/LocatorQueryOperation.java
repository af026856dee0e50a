/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import velverix.objects.util.RankedSortedCollection;
import velverix.operations.AnswerType;
import velverix.operations.RankingQueryOperation;

/** A ranking query whose query objects are given by their locators. */
public abstract class LocatorQueryOperation extends RankingQueryOperation {
    private static final long serialVersionUID = 1L;

    private final Collection<String> locators;

    protected LocatorQueryOperation(Collection<String> locators, AnswerType answerType, RankedSortedCollection answer) {
        super(answerType, answer);
        this.locators = Collections.unmodifiableList(new ArrayList<>(locators));
    }

    public Collection<String> getLocators() {
        return locators;
    }

    public int getNumberLocators() {
        return locators.size();
    }
}
