package teltavo.processor;

import java.util.List;

import velverix.algorithms.AlgorithmMethodException;
import velverix.algorithms.NavigationProcessor;
import velverix.algorithms.NavigationProcessors;
import velverix.operations.AbstractOperation;

import teltavo.TeltaVoManager;
import teltavo.executor.OperationExecutor;

/**
 * A processor object for executing the given sequence of executors. 
 */
public class MultiProcessor implements NavigationProcessor<AbstractOperation> {

    /** Operation being processed */
    protected final AbstractOperation operation;

    /** The list of executors to be sequentially called */
    protected final List<OperationExecutor> executors;
    
    /** Index of the next executor to go */
    protected int nextExecutorIndex = 0;

    /** State of previous processor */
    protected NavigationProcessor<? extends AbstractOperation> previousProcessor = null;

    /** Reference to the manager - used to acquire a thread pool and navigation processors */
    protected final TeltaVoManager manager;
    
    /**
     * Creates a new processor object with the given sequence of executors.
     * @param manager the manager used for obtaining thread pool and navigation processors
     * @param operation the operation to be processed
     * @param executors the sequence of executors to be called
     */
    public MultiProcessor(TeltaVoManager manager, AbstractOperation operation, List<OperationExecutor> executors) {
        this.manager = manager;
        this.operation = operation;
        this.executors = executors;
    }

    @Override
    public AbstractOperation getOperation() {
        return operation;
    }

    /**
     * Runs one executor synchronously. Returns false only once all executors are used; a skipped
     * step still counts and returns true.
     */
    @Override
    public boolean processStep() throws InterruptedException, AlgorithmMethodException, CloneNotSupportedException {
        if (nextExecutorIndex >= executors.size())
            return false;
        
        final OperationExecutor executor = executors.get(nextExecutorIndex);
        final NavigationProcessor<? extends AbstractOperation> nextProcessor = getNextProcessor(executor);
        if (nextProcessor != null) {
            // perform this operation's processing
            NavigationProcessors.execute(manager.getOperationsThreadPool(), nextProcessor);
            // update operation's parameters after the processing
            executor.updateOperation(operation, nextProcessor.getOperation());
        }
        return true;
    }
    
    /**
     * Gets the next algorithm processor to be run. This is done by transforming the current
     * operation to a new operation by the executor, which is then used by the executor to get the next processor.
     * @param executor the executor of the current step
     * @return the navigation processor for next processing or null if the step is skipped
     */
    protected final synchronized NavigationProcessor<? extends AbstractOperation> getNextProcessor(OperationExecutor executor) {
        NavigationProcessor<? extends AbstractOperation> nextProcessor = null;
        try {
            // get next operation by the transformer
            AbstractOperation transformedOperation = executor.transformOperation(operation, previousProcessor != null ? previousProcessor.getOperation() : null);
            // if there was an operation returned by the transformer continue with processing
            if (transformedOperation != null)
                nextProcessor = executor.getNavigationProcessor(manager, transformedOperation);
            return nextProcessor;
        } finally {
            // Done in finally, so a throwing transform or navigation lookup still consumes this
            // executor and is not retried. A skipped step leaves previousProcessor null for the
            // next one.
            previousProcessor = nextProcessor;
            nextExecutorIndex++;
        }
    }
 
    @Override
    public void close() {
        // Ends the operation only if no step has already finished it.
        if (!operation.isFinished())
            operation.endOperation();
    }

    @Override
    public boolean isFinished() {
        // Counts claimed steps, not completed ones, so an asynchronous step may still be running.
        return nextExecutorIndex >= executors.size();
    }

    @Override
    public int getProcessedCount() {
        return nextExecutorIndex;
    }

    @Override
    public int getRemainingCount() {
        return executors.size() - nextExecutorIndex;
    }
}
