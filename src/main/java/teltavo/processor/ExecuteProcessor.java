package teltavo.processor;

import velverix.algorithms.AlgorithmMethodException;
import velverix.algorithms.AsynchronousNavigationProcessor;
import velverix.algorithms.NavigationProcessor;
import velverix.operations.AbstractOperation;

import teltavo.TeltaVoManager;
import teltavo.executor.OperationExecutor;
import teltavo.transformer.OperationTransformer;

/**
 * Velverix navigation processor used to evaluate the operation by TeltaVo platform.
 */
public class ExecuteProcessor implements NavigationProcessor<AbstractOperation>  {

    /** Original processed operation instance */
    protected final AbstractOperation operation;

    /** Transformer used to copy results of the transformed operation back to the original one */
    protected final OperationTransformer transformer;

    /** Auxiliary search op processor */
    protected final NavigationProcessor<? extends AbstractOperation> processor;


    //****************** Constructor ******************//

    /**
     * Protected constructor that sets the fields appropriately.
     */
    protected ExecuteProcessor(AbstractOperation operation, OperationTransformer transformer, NavigationProcessor<? extends AbstractOperation> processor) {
        // operation is the caller's original. processor may work on a transformed instance, which
        // close copies back.
        this.operation = operation;
        this.transformer = transformer;
        this.processor = processor;
    }

    ////////////////////////////////////////////////
    //          Operation evaluation methods     //
    ////////////////////////////////////////////////

    @Override
    public boolean processStep() throws InterruptedException, AlgorithmMethodException, CloneNotSupportedException {
        return processor.processStep();
    }

    @Override
    public AbstractOperation getOperation() {
        return operation;
    }

    @Override
    public void close() {

        // The delegate is closed first so its results are final before they are copied.
        processor.close();

        // in case that the operation was transformed, copy results from transformed opRef back to the original one
        AbstractOperation processedOperation = processor.getOperation();
        // Reference comparison: results are copied only when the transformation produced a
        // different instance.
        if (processedOperation != operation) {
            transformer.updateOperation(operation, processedOperation);
        }
    }

    @Override
    public boolean isFinished() {
        return processor.isFinished();
    }

    @Override
    public int getProcessedCount() {
        return processor.getProcessedCount();
    }

    @Override
    public int getRemainingCount() {
        return processor.getRemainingCount();
    }

    ////////////////////////////////////////////////
    //          Processor builder method          //
    ////////////////////////////////////////////////

    /**
     * Creates a navigation processor of proper type. Checks if the processor exists
     * on the particular TeltaVoManager instance.
     * @param manager TeltaVoManager instance. Retrieved processor must be implemented on the manager.
     * @param operation the operation to process
     * @param executor executor that transforms the operation and provides the navigation processor
     * @return ExecuteProcessor instance if the processor (for this operation) exists on
     *          the {@code manager} parameter, otherwise returns null.
     */
    public static ExecuteProcessor getProcessor(TeltaVoManager manager, AbstractOperation operation, OperationExecutor executor) {
        // The order is match, then transform, then look up the processor. A mismatch or a null
        // transformation throws, while a missing processor returns null.
        if (!executor.match(manager, operation)) {
            throw new IllegalArgumentException("executor does not match the operation");
        }

        AbstractOperation transformedOperation = executor.transformOperation(operation, null);
        if (transformedOperation == null) {
            throw new IllegalArgumentException("transformed operation is null");
        }

        NavigationProcessor<? extends AbstractOperation> processor = executor.getNavigationProcessor(manager, transformedOperation);
        if (processor == null) {
            return null;

        } else if(processor instanceof AsynchronousNavigationProcessor) {
            return new ExecuteAsynchronousProcessor(operation, executor, (AsynchronousNavigationProcessor<AbstractOperation>) processor);
        } else {
            return new ExecuteProcessor(operation, executor, processor);
        }
    }

}
