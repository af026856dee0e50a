/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import velverix.objects.AbstractObject;
import velverix.operations.AbstractOperation;
import velverix.operations.AnswerType;

/** All objects an algorithm holds. */
public class GetAllObjectsQueryOperation extends AbstractOperation {
    private static final long serialVersionUID = 1L;

    private final AnswerType answerType;
    private final List<AbstractObject> answer = new ArrayList<>();

    public GetAllObjectsQueryOperation(AnswerType answerType) {
        this.answerType = answerType;
    }

    public AnswerType getAnswerType() {
        return answerType;
    }

    public synchronized void addToAnswer(AbstractObject object) {
        answer.add(object);
    }

    public synchronized Iterator<AbstractObject> getAnswer() {
        return new ArrayList<>(answer).iterator();
    }
}
