package teltavo.executor;

import velverix.algorithms.NavigationProcessor;
import velverix.operations.AbstractOperation;

import teltavo.TeltaVoManager;
import teltavo.transformer.OperationTransformer;

/**
 * O is the operation type tested by match and T the type handed to the navigation processor. Being
 * a transformer, every executor must also supply transformOperation and updateOperation. A null
 * processor means this executor cannot process the operation.
 */
public interface OperationExecutor<O extends AbstractOperation, T extends AbstractOperation> extends OperationTransformer<O, AbstractOperation, T> {

    /**
     * Determine whether the given operation is an instance of handled operation
     * @param manager the manager that will execute the operation
     * @param operation operation that will be checked
     * @return true if the given operation is an instance of handled operation
     */
    boolean match(TeltaVoManager manager, O operation);

    /**
     * Returns the navigation processor of navigatable algorithm which can process given operation
     * or NULL if there is no such algorithm
     * @param manager the manager that will execute the operation
     * @param operation operations to be executed
     * @return navigation processor that will execute given operation
     */
    NavigationProcessor<T> getNavigationProcessor(TeltaVoManager manager, T operation);

}
