/*
 * Builds the candidate-gathering operation for a join query directly from that query, as the first
 * stage before refinement; the previous step's result is ignored.
 */
package teltavo.transformer;

import velverix.operations.AbstractOperation;
import velverix.operations.GetJoinCandidatesOperation;
import velverix.operations.query.JoinQueryOperation;

/**
 * Transformer for get join candidates operation.
 * 
 */
public class GetJoinCandidatesTransformer implements OperationTransformer<JoinQueryOperation, AbstractOperation, GetJoinCandidatesOperation>{
    
    @Override
    public GetJoinCandidatesOperation transformOperation(JoinQueryOperation origOperation, AbstractOperation previousStepResult) {
        
        // create get join candidates operation from the original operation
        return new GetJoinCandidatesOperation(origOperation);
    }
    
    /**
     * Nothing is copied back into the join query after processing.
     */
    @Override
    public void updateOperation(JoinQueryOperation origOperation, GetJoinCandidatesOperation processedOperation) {
    }
    
}
