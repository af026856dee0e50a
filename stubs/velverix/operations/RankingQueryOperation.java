/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import velverix.objects.AbstractObject;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.AbstractObjectIterator;
import velverix.objects.util.RankedAbstractObject;
import velverix.objects.util.RankedSortedCollection;

/** An operation whose answer is a collection of objects ranked by distance, ascending. */
public abstract class RankingQueryOperation extends AbstractOperation {
    private static final long serialVersionUID = 1L;

    private final AnswerType answerType;
    protected final RankedSortedCollection answer;

    protected RankingQueryOperation(AnswerType answerType, RankedSortedCollection answer) {
        this.answerType = answerType;
        this.answer = answer;
    }

    public AnswerType getAnswerType() {
        return answerType;
    }

    public Iterator<RankedAbstractObject> getAnswer() {
        return answer.iterator();
    }

    public int getAnswerCount() {
        return answer.size();
    }

    /** The distance of the last answer object when the answer is full, else Float.MAX_VALUE. */
    public float getAnswerDistance() {
        return isAnswerFull() ? answer.getLastDistance() : Float.MAX_VALUE;
    }

    public boolean isAnswerFull() {
        return answer.isFull();
    }

    public RankedAbstractObject addToAnswer(AbstractObject object, float distance, float[] objectDistances) {
        return answer.add(answerType, object, distance, objectDistances);
    }

    public RankedSortedCollection getAnswerCollectionClone() throws CloneNotSupportedException {
        return answer.clone();
    }

    /** The answer objects in rank order. */
    public Iterator<AbstractObject> getAnswerObjects() {
        List<AbstractObject> objects = new ArrayList<>();
        for (RankedAbstractObject ranked : answer) {
            objects.add(ranked.getObject());
        }
        return objects.iterator();
    }

    /** Adds the object if it belongs to the answer; null if it does not. */
    public abstract RankedAbstractObject addToAnswer(LocalAbstractObject object);

    /** Offers every object to the answer; returns how many were added. */
    public int evaluate(AbstractObjectIterator<? extends LocalAbstractObject> objects) {
        int added = 0;
        while (objects.hasNext()) {
            if (addToAnswer(objects.next()) != null) {
                added++;
            }
        }
        return added;
    }

    /** Takes over the answer of a ranking operation processed in its place. */
    @Override
    public void updateFrom(AbstractOperation processed) {
        super.updateFrom(processed);
        if (processed instanceof RankingQueryOperation && processed != this) {
            for (RankedAbstractObject ranked : ((RankingQueryOperation) processed).answer) {
                addToAnswer(ranked.getObject(), ranked.getDistance(), null);
            }
        }
    }
}
