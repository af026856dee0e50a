/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import velverix.objects.AbstractObject;

/**
 * Asks an index for the candidate set of a query: the index puts candidate locators into the queue and ends the operation,
 * while consumers in other threads take them from the queue.
 */
public class GetCandidateSetOperation extends AbstractOperation {
    private static final long serialVersionUID = 1L;

    private final RankingSingleQueryOperation encapsulatedOperation;
    private final int candidateSetSize;
    private final BlockingQueue<String> candidateSetLocators;

    public GetCandidateSetOperation(RankingSingleQueryOperation encapsulatedOperation, int candidateSetSize) {
        this(encapsulatedOperation, candidateSetSize, new LinkedBlockingQueue<>());
    }

    public GetCandidateSetOperation(RankingSingleQueryOperation encapsulatedOperation, int candidateSetSize, BlockingQueue<String> queue) {
        this.encapsulatedOperation = encapsulatedOperation;
        this.candidateSetSize = candidateSetSize;
        this.candidateSetLocators = queue;
    }

    public RankingSingleQueryOperation getEncapsulatedOperation() {
        return encapsulatedOperation;
    }

    public BlockingQueue<String> getCandidateSetLocators() {
        return candidateSetLocators;
    }

    public int getCandidateSetSize() {
        return candidateSetSize;
    }

    /** Puts the locators of the objects into the queue, in their order. */
    public void addAll(Iterator<? extends AbstractObject> objects) {
        while (objects.hasNext()) {
            candidateSetLocators.add(objects.next().getLocatorURI());
        }
    }
}
