/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.query;

import velverix.operations.AbstractOperation;
import velverix.operations.GetCandidateSetOperation;
import velverix.operations.RankingQueryOperation;

/** Refines a candidate set: the candidates' objects are evaluated by the ranking operation. Takes over its parameters. */
public class RefineCandidateOperation extends AbstractOperation {
    private static final long serialVersionUID = 1L;

    private final GetCandidateSetOperation candidateOperation;
    private final RankingQueryOperation rankingOperation;

    public RefineCandidateOperation(GetCandidateSetOperation candidateOperation, RankingQueryOperation rankingOperation) {
        this.candidateOperation = candidateOperation;
        this.rankingOperation = rankingOperation;
        copyParameters(rankingOperation, true);
    }

    public GetCandidateSetOperation getCandidateOperation() {
        return candidateOperation;
    }

    public RankingQueryOperation getRankingOperation() {
        return rankingOperation;
    }
}
