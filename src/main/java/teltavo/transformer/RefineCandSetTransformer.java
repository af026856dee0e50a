/*
 * Pairs the candidate set gathered by an earlier step with the original ranking query, to form the
 * operation that refines those candidates.
 */
package teltavo.transformer;

import velverix.operations.GetCandidateSetOperation;
import velverix.operations.RankingQueryOperation;
import velverix.operations.query.RefineCandidateOperation;

/**
 * Transformer that creates a refine operation from the candidate set of the previous step.
 */
public class RefineCandSetTransformer implements OperationTransformer<RankingQueryOperation, GetCandidateSetOperation, RefineCandidateOperation>{
    
    @Override
    public RefineCandidateOperation transformOperation(RankingQueryOperation origOperation, GetCandidateSetOperation previousStepResult) {
        // The previous step's processed operation is passed through as given, so this step depends
        // on a candidate-set step placed before it.
        return new RefineCandidateOperation(previousStepResult, origOperation);
    }

    /**
     * Nothing is copied back into the original query.
     */
    @Override
    public void updateOperation(RankingQueryOperation origOperation, RefineCandidateOperation processedOperation) {
    }
}
