/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.algorithms;

import velverix.operations.AbstractOperation;

/** An algorithm that processes some operations through navigation processors. */
public interface NavigationDirectory {
    /** The processor for the operation, or null if the operation is not navigated. */
    <O extends AbstractOperation> NavigationProcessor<O> getNavigationProcessor(O operation);
}
