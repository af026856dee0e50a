package teltavo.executor;

import java.util.Arrays;
import java.util.List;

import velverix.algorithms.NavigationProcessor;
import velverix.operations.AbstractOperation;

import teltavo.TeltaVoManager;
import teltavo.processor.MultiAsynchronousProcessor;
import teltavo.processor.MultiProcessor;
import teltavo.transformer.OperationTransformer;

/**
 * Instances of this class execute operation on multiple executors. The strategy defined by parameter can be defined
 * if executors are parallel or sequential (that is one needs result of previous one).
 * 
 * 
 */
public class MultiExecutor extends AbstractOperationExecutor {
    /** List of executors related to this instance */
    protected final List<OperationExecutor> executors;
    /** Flag whether executors should run in parallel or sequentially */
    protected final boolean runInParallel;
    /** Optional transformer for operations */
    protected final OperationTransformer transformer;

    /**
     * Creates new executor that uses given list of executors to executor operation.
     * @param matchingClass the operation class that matches this executor
     * @param runInParallel flag whether executors should run in parallel
     * @param transformer transformation
     * @param executors list of executors that will execute this operation
     */
    public MultiExecutor(Class<? extends AbstractOperation> matchingClass,
                         boolean runInParallel, OperationTransformer transformer,
                         OperationExecutor... executors) {
        super(matchingClass);
        // Arrays.asList gives a fixed-size list backed by the varargs array, so executors cannot
        // be added or removed later.
        this.executors = Arrays.asList(executors);
        this.runInParallel = runInParallel;
        this.transformer = transformer;
    }

    @Override
    public NavigationProcessor getNavigationProcessor(TeltaVoManager manager, AbstractOperation operation) {
        // Parallel execution uses the asynchronous processor. Sequential execution runs the
        // executors one after another, so a later step can use the previous result.
        if (runInParallel)
            return new MultiAsynchronousProcessor(manager, operation, executors);
        else
            return new MultiProcessor(manager, operation, executors);
    }

    @Override
    public AbstractOperation transformOperation(AbstractOperation origOperation, AbstractOperation previousStepResult) {
        // Without a transformer the original operation is passed to every executor unchanged.
        if (transformer == null)
            return origOperation;
        else
            return transformer.transformOperation(origOperation, previousStepResult);
    }

    @Override
    public void updateOperation(AbstractOperation origOperation, AbstractOperation processedOperation) {
        // Without a transformer nothing is copied back into the original operation.
        if (transformer != null)
            transformer.updateOperation(origOperation, processedOperation);
    }
}
