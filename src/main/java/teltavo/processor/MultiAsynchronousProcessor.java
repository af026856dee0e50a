/*
 * Turns each step of the sequential multi-executor processing into a task that a caller can run
 * later, possibly on another thread. The step's transformation and the choice of its processor
 * happen at once, under the inherited lock, and advance the shared executor index. Only the
 * execution and the copying of results back into the operation are deferred into the returned
 * Callable.
 */
package teltavo.processor;

import java.util.List;
import java.util.concurrent.Callable;

import velverix.algorithms.AsynchronousNavigationProcessor;
import velverix.algorithms.NavigationProcessor;
import velverix.algorithms.NavigationProcessors;
import velverix.operations.AbstractOperation;

import teltavo.TeltaVoManager;
import teltavo.executor.OperationExecutor;

public class MultiAsynchronousProcessor extends MultiProcessor implements AsynchronousNavigationProcessor<AbstractOperation> {

    public MultiAsynchronousProcessor(TeltaVoManager manager, AbstractOperation operation, List<OperationExecutor> executors) {
        super(manager, operation, executors);
    }

    @Override
    public Callable<AbstractOperation> processStepAsynchronously() throws InterruptedException {
        // Once every executor has been handed out, a null task marks the end; with three
        // executors, the fourth call returns null.
        if (nextExecutorIndex >= executors.size())
            return null;
        final OperationExecutor executor = executors.get(nextExecutorIndex);
        // getNextProcessor advances nextExecutorIndex even when it returns null or throws, so each
        // call uses up exactly one executor.
        final NavigationProcessor<? extends AbstractOperation> nextProcessor = getNextProcessor(executor);
        if (nextProcessor != null) {
            // the result is always this processor's operation, updated from the processed one
            return new Callable<AbstractOperation>() {
                @Override
                public AbstractOperation call() throws Exception {
                    // perform this operation's processing
                    NavigationProcessors.execute(manager.getOperationsThreadPool(), nextProcessor);
                    // update operation's parameters after the processing
                    executor.updateOperation(operation, nextProcessor.getOperation());
                    // The task returns the same shared operation object that all steps update, not
                    // a per-step copy.
                    return operation;
                }
            };
        } else {
            // transformer decided to skip this step
            return new Callable<AbstractOperation>() {
                // A skipped step still yields a task, so the caller gets one result for each
                // executor.
                @Override
                public AbstractOperation call() throws Exception {
                    return operation;
                }
            };
        }
    }
}
