/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.query;

import velverix.operations.AbstractOperation;
import velverix.operations.GetJoinCandidatesOperation;

/** Refines join candidate sets: each set's objects are joined by the join operation. */
public class RefineJoinQueryOperation extends AbstractOperation {
    private static final long serialVersionUID = 1L;

    private final GetJoinCandidatesOperation candidateOperation;
    private final JoinQueryOperation joinQueryOperation;

    public RefineJoinQueryOperation(GetJoinCandidatesOperation candidateOperation, JoinQueryOperation joinQueryOperation) {
        this.candidateOperation = candidateOperation;
        this.joinQueryOperation = joinQueryOperation;
    }

    public GetJoinCandidatesOperation getCandidateOperation() {
        return candidateOperation;
    }

    public JoinQueryOperation getJoinQueryOperation() {
        return joinQueryOperation;
    }
}
