/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.algorithms.impl;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Queue;
import velverix.algorithms.AlgorithmMethodException;
import velverix.algorithms.NavigationProcessor;
import velverix.operations.AbstractOperation;

/** Processes an operation item by item: each step hands the next item to {@link #processItem}. */
public abstract class AbstractNavigationProcessor<O extends AbstractOperation, T> implements NavigationProcessor<O> {
    private final O operation;
    private final Queue<T> items;
    private int processedCount;

    /** The two flags of the framework's constructor are not used by this stand-in. */
    public AbstractNavigationProcessor(O operation, boolean cloneOperation, boolean asynchronous, Collection<? extends T> items) {
        this.operation = operation;
        this.items = new ArrayDeque<>(items);
    }

    protected abstract O processItem(O operation, T item) throws AlgorithmMethodException;

    @Override
    public O getOperation() {
        return operation;
    }

    @Override
    public synchronized boolean processStep() throws AlgorithmMethodException {
        T item = items.poll();
        if (item == null) {
            return false;
        }
        processItem(operation, item);
        processedCount++;
        return !items.isEmpty();
    }

    @Override
    public void close() {
        if (!operation.isFinished()) {
            operation.endOperation();
        }
    }

    @Override
    public synchronized boolean isFinished() {
        return items.isEmpty();
    }

    @Override
    public synchronized int getProcessedCount() {
        return processedCount;
    }

    @Override
    public synchronized int getRemainingCount() {
        return items.size();
    }
}
