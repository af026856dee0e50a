/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.algorithms;

import java.util.concurrent.Callable;
import velverix.operations.AbstractOperation;

/** A navigation processor whose steps can run in a thread pool. */
public interface AsynchronousNavigationProcessor<O extends AbstractOperation> extends NavigationProcessor<O> {
    /** The next step to run, or null when no more steps are to be started. */
    Callable<O> processStepAsynchronously() throws InterruptedException;
}
