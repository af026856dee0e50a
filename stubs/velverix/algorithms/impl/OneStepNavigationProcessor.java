/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.algorithms.impl;

import velverix.algorithms.AlgorithmMethodException;
import velverix.algorithms.NavigationProcessor;
import velverix.operations.AbstractOperation;

/** Processes an operation in a single step, {@link #process}. */
public abstract class OneStepNavigationProcessor<O extends AbstractOperation> implements NavigationProcessor<O> {
    protected final O operation;
    private volatile boolean processed;

    public OneStepNavigationProcessor(O operation) {
        this.operation = operation;
    }

    protected abstract void process() throws AlgorithmMethodException;

    @Override
    public O getOperation() {
        return operation;
    }

    /** Runs {@link #process} on the first call; nothing follows it. */
    @Override
    public boolean processStep() throws AlgorithmMethodException {
        if (!processed) {
            processed = true;
            process();
        }
        return false;
    }

    @Override
    public void close() {
        if (!operation.isFinished()) {
            operation.endOperation();
        }
    }

    @Override
    public boolean isFinished() {
        return processed;
    }

    @Override
    public int getProcessedCount() {
        return processed ? 1 : 0;
    }

    @Override
    public int getRemainingCount() {
        return processed ? 0 : 1;
    }
}
