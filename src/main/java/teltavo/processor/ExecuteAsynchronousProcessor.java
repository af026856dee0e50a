package teltavo.processor;

import java.util.concurrent.Callable;

import velverix.algorithms.AsynchronousNavigationProcessor;
import velverix.operations.AbstractOperation;

import teltavo.executor.OperationExecutor;

/**
 * Velverix navigation processor used to evaluate the operation by TeltaVo platform
 * that also supports asynchronous processing steps.
 */
public class ExecuteAsynchronousProcessor extends ExecuteProcessor implements AsynchronousNavigationProcessor<AbstractOperation>   {

    /** Asynchronous variant of the navigation processor */
    protected final AsynchronousNavigationProcessor<AbstractOperation> asyncProcessor;

    //****************** Constructor ******************//

    protected ExecuteAsynchronousProcessor(AbstractOperation operation, OperationExecutor executor, AsynchronousNavigationProcessor<AbstractOperation> processor) {
        // The same delegate serves both the synchronous and the asynchronous calls, and the
        // executor serves as the transformer.
        super(operation, executor, processor);
        this.asyncProcessor = processor;
    }

    ////////////////////////////////////////////////
    //          Operation evaluation methods     //
    ////////////////////////////////////////////////

    @Override
    public Callable<AbstractOperation> processStepAsynchronously() throws InterruptedException {
        // Hands back the delegate's callable unchanged, including null when the delegate has no
        // more tasks.
        return asyncProcessor.processStepAsynchronously();
    }

}
