/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.algorithms;

import velverix.operations.AbstractOperation;

/** Processes an operation step by step. */
public interface NavigationProcessor<O extends AbstractOperation> {
    O getOperation();

    /** Does one step; returns whether more may follow. */
    boolean processStep() throws InterruptedException, AlgorithmMethodException, CloneNotSupportedException;

    /** Finishes the processing. */
    void close();

    boolean isFinished();

    int getProcessedCount();

    int getRemainingCount();
}
