/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import velverix.operations.query.JoinQueryOperation;

/**
 * Asks an index for the candidate sets of a join: the index puts lists of candidate locators into the queue and
 * ends the operation, while consumers in other threads take them from the queue.
 */
public class GetJoinCandidatesOperation extends AbstractOperation {
    private static final long serialVersionUID = 1L;

    private final JoinQueryOperation joinQueryOperation;
    private final BlockingQueue<List<String>> candidateLocatorSets = new LinkedBlockingQueue<>();

    public GetJoinCandidatesOperation(JoinQueryOperation joinQueryOperation) {
        this.joinQueryOperation = joinQueryOperation;
    }

    public JoinQueryOperation getJoinQueryOperation() {
        return joinQueryOperation;
    }

    public BlockingQueue<List<String>> getCandidateLocatorSets() {
        return candidateLocatorSets;
    }
}
