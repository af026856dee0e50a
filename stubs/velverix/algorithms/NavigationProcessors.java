/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.algorithms;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import velverix.operations.AbstractOperation;

/** Runs navigation processors. */
public final class NavigationProcessors {
    private NavigationProcessors() {
    }

    /**
     * Runs the processor to its end and closes it: the steps of an asynchronous processor in the pool
     * (a step not yet started when its result is awaited runs in the calling thread, so nested calls cannot starve the pool),
     * otherwise step by step in this thread.
     */
    public static <O extends AbstractOperation> O execute(ExecutorService pool, NavigationProcessor<O> processor)
            throws InterruptedException, CloneNotSupportedException, AlgorithmMethodException {
        if (processor == null) {
            return null;
        }
        if (pool != null && processor instanceof AsynchronousNavigationProcessor) {
            AsynchronousNavigationProcessor<O> async = (AsynchronousNavigationProcessor<O>) processor;
            List<FutureTask<O>> tasks = new ArrayList<>();
            for (Callable<O> step = async.processStepAsynchronously(); step != null; step = async.processStepAsynchronously()) {
                FutureTask<O> task = new FutureTask<>(step);
                tasks.add(task);
                pool.execute(task);
            }
            for (FutureTask<O> task : tasks) {
                task.run();
                try {
                    task.get();
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof AlgorithmMethodException) {
                        throw (AlgorithmMethodException) cause;
                    }
                    if (cause instanceof CloneNotSupportedException) {
                        throw (CloneNotSupportedException) cause;
                    }
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    throw new AlgorithmMethodException(cause);
                }
            }
        } else {
            while (processor.processStep()) {
                // each step does its part
            }
        }
        processor.close();
        return processor.getOperation();
    }
}
