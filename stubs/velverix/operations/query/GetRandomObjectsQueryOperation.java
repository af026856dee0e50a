/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import velverix.objects.LocalAbstractObject;
import velverix.operations.AbstractOperation;

/** A number of objects picked at random from the store. */
public class GetRandomObjectsQueryOperation extends AbstractOperation {
    private static final long serialVersionUID = 1L;

    private final int answerCount;
    private final List<LocalAbstractObject> answer = Collections.synchronizedList(new ArrayList<>());

    public GetRandomObjectsQueryOperation(int answerCount) {
        this.answerCount = answerCount;
    }

    /** The requested number of objects (the handlers read it before they add anything). */
    public int getAnswerCount() {
        return answerCount;
    }

    public void addToAnswer(LocalAbstractObject object) {
        answer.add(object);
    }

    public List<LocalAbstractObject> getAnswer() {
        return new ArrayList<>(answer);
    }
}
