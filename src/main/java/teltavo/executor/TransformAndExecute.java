/*
 * Rewrites a matching operation with an optional transformer and sends the result back through the
 * manager's own executor list, so the transformed operation is dispatched like a new request. With
 * a null transformer, transform returns the original operation and update does nothing.
 */
package teltavo.executor;

import velverix.algorithms.NavigationProcessor;
import velverix.operations.AbstractOperation;

import teltavo.TeltaVoManager;
import teltavo.transformer.OperationTransformer;

/**
 * Instances of this executors transforms given operations and then execute it again using manager.
 * 
 * 
 */
public class TransformAndExecute extends AbstractOperationExecutor {

    protected final OperationTransformer transformer;

    public TransformAndExecute(Class<? extends AbstractOperation> matchingClass,
                               OperationTransformer transformer) {
        super(matchingClass);
        this.transformer = transformer;
    }

    @Override
    public NavigationProcessor getNavigationProcessor(TeltaVoManager manager, AbstractOperation transformedOperation) {
        // Delegating to the manager starts executor selection again from the first executor in the
        // manager's list.
        return manager.getNavigationProcessor(transformedOperation);
    }

    @Override
    public AbstractOperation transformOperation(AbstractOperation origOperation, AbstractOperation previousStepResult) {
        if (transformer == null)
            return origOperation;
        else
            return transformer.transformOperation(origOperation, previousStepResult);
    }

    @Override
    public void updateOperation(AbstractOperation origOperation, AbstractOperation processedOperation) {
        if (transformer != null)
            transformer.updateOperation(origOperation, processedOperation);
    }
}
