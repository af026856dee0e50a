package teltavo.transformer;

import velverix.operations.AbstractOperation;

/**
 * Transformer class that apply several transformations in a sequence
 * 
 */
public class MultiTransformer implements OperationTransformer<AbstractOperation, AbstractOperation, AbstractOperation>{

    
    /**
     * Array of transformers that are called on {@link #transformOperation(velverix.operations.AbstractOperation, velverix.operations.AbstractOperation)}.
     * The first transformer is called with the original operation and last one returns the transformed operation to be processed.
     */
    private final OperationTransformer[] transformers;

    /**
     * Creates new instance of MultiTransformer with the list of transformers to be used.
     * @param trans the transformers to be applied in the given order
     */
    public MultiTransformer(OperationTransformer... trans) {
        this.transformers = trans;
    }

    
    
    @Override
    public AbstractOperation transformOperation(AbstractOperation origOperation, AbstractOperation previousStepResult) {
        AbstractOperation toReturn = origOperation;
        for (OperationTransformer transformer : transformers) {
            toReturn = transformer.transformOperation(toReturn, previousStepResult);            
        }
        return toReturn;
    }

    @Override
    public void updateOperation(AbstractOperation origOperation, AbstractOperation processedOperation) {
        if (transformers.length > 0)
            transformers[transformers.length-1].updateOperation(origOperation, processedOperation);
    }
    
}
