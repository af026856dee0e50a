package teltavo.transformer;

import velverix.operations.AbstractOperation;

/**
 * Interface for transformers of operation from one type to another in the given context.
 * 
 */
public interface OperationTransformer<O extends AbstractOperation, P extends AbstractOperation, T extends AbstractOperation> {

    /**
     * Creates new operation of a different type than given in the processing, which operates in the context by the current state.
     * @param origOperation the operation that is to be transformed
     * @param previousStepResult result of previous processing in the navigation phase or null in case of the first transformation or if it is not needed as a context
     * @return transformed operation to be processed
     */
    public T transformOperation(O origOperation, P previousStepResult);
    
    /**
     * Updates original operation from the final one in case the final operation adds parameters and is to be later asked for these values.
     * @param origOperation the original operation to be updated
     * @param processedOperation the transformed operation from which the values should be picked
     */
    public void updateOperation(O origOperation, T processedOperation);
    
}
