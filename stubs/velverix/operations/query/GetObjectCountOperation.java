/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.query;

import java.util.concurrent.atomic.AtomicInteger;
import velverix.operations.AbstractOperation;

/** The number of objects stored; the counts of several stores add up. */
public class GetObjectCountOperation extends AbstractOperation {
    private static final long serialVersionUID = 1L;

    private final AtomicInteger answer = new AtomicInteger();

    public void addToAnswer(int count) {
        answer.addAndGet(count);
    }

    public int getAnswer() {
        return answer.get();
    }
}
