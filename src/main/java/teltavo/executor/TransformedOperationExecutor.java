package teltavo.executor;

import velverix.operations.AbstractOperation;

import teltavo.transformer.OperationTransformer;

/**
 * Just DirectOperationExecutor with operation transformer.
 * This is just template class that will be needed by module that stores original operation to transform them here.
 * 
 * 
 */
public class TransformedOperationExecutor extends DirectOperationExecutor {

    protected final OperationTransformer transformer;

    /**
     * Create new TransformedOperationExecutor that match instances of given operation class.
     * @param matchingClass the operation class that matches this executor
     * @param algorithmName name of algorithm that will execute operations matching this executor
     * @param transformer transformer instance used for transformation of operations
     */
    public TransformedOperationExecutor(Class<? extends AbstractOperation> matchingClass, String algorithmName,
                                        OperationTransformer transformer) {
        // No base class check for operations.
        this(matchingClass, null, algorithmName, transformer);
    }

    /**
     * Create new TransformedOperationExecutor that match instances of given operation class
     * but only if given operation class extends given base class.
     * @param matchingClass the operation class that matches this executor
     * @param classToCheck optional class that must be extended by matchingClass
     * @param algorithmName name of algorithm that will execute operations matching this executor
     * @param transformer transformer instance used for transformation of operations
     */
    public TransformedOperationExecutor(Class<? extends AbstractOperation> matchingClass,
                                        Class<? extends AbstractOperation> classToCheck,
                                        String algorithmName,
                                        OperationTransformer transformer) {
        // Uses the superclass constructor that sets tryNavDirOnly to false, so a missing
        // navigation processor falls back to direct execution.
        super(matchingClass, classToCheck, algorithmName);
        this.transformer = transformer;
    }

    @Override
    public AbstractOperation transformOperation(AbstractOperation origOperation, AbstractOperation previousStepResult) {
        // A null transformer passes the original operation through, as the superclass does.
        if (transformer == null)
            return origOperation;
        else
            return transformer.transformOperation(origOperation, previousStepResult);
    }

    @Override
    public void updateOperation(AbstractOperation origOperation, AbstractOperation processedOperation) {
        // This replaces the superclass copy via updateFrom, so with a null transformer no results
        // are copied back into the original operation.
        if (transformer != null)
            transformer.updateOperation(origOperation, processedOperation);
    }
}
