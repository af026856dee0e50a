package teltavo.transformer;

import velverix.operations.GetJoinCandidatesOperation;
import velverix.operations.query.JoinQueryOperation;
import velverix.operations.query.RefineJoinQueryOperation;

/**
 * Transformer that creates a refine join operation from the join candidates of the previous step.
 */
public class RefineJoinCandSetTransformer implements OperationTransformer<JoinQueryOperation, GetJoinCandidatesOperation, RefineJoinQueryOperation>{
    
    @Override
    public RefineJoinQueryOperation transformOperation(JoinQueryOperation origOperation, GetJoinCandidatesOperation previousStepResult) {
        // The previous step's join candidates are passed as is, so this transformer must follow a
        // join candidates step.
        return new RefineJoinQueryOperation(previousStepResult, origOperation);
    }

    /**
     * Nothing is copied back to the original operation.
     */
    @Override
    public void updateOperation(JoinQueryOperation origOperation, RefineJoinQueryOperation processedOperation) {
    }
}
