package teltavo.executor;

import velverix.algorithms.Algorithm;
import velverix.algorithms.NavigationDirectory;
import velverix.algorithms.NavigationProcessor;
import velverix.operations.AbstractOperation;

import teltavo.TeltaVoManager;
import teltavo.processor.OnAlgorithmExecuteProcessor;

/**
 * As the name suggests this class executor operation directly on algorithm selected based on name.
 * If the algorithm can be navigated, it just returns navigation processor of that algorithm, otherwise
 * it return execute processor for operation and algorithm.
 * If tryNavDirOnly flag is set, then said navigation processor will be returned instead of execution processor.
 * It should be used for operations that must be navigated to the end like GetMeansOperation.
 * 
 * 
 */
public class DirectOperationExecutor extends AbstractOperationExecutor {

    /** Name of algorithm that will execute operations matching this executor */
    protected final String algorithmName;
    /** Flag whether only the navigation processor of a navigable algorithm is returned, even if it is null */
    protected final boolean tryNavDirOnly;

    /**
     * Create new DirectOperationExecutor that match instances of given operation class.
     * @param matchingClass the operation class that matches this executor
     * @param algorithmName name of algorithm that will execute operations matching this executor
     */
    public DirectOperationExecutor(Class<? extends AbstractOperation> matchingClass, String algorithmName) {
        // tryNavDirOnly defaults to false, so a missing navigation processor falls back to direct
        // execution.
        this(matchingClass, algorithmName, false);
    }

    public DirectOperationExecutor(Class<? extends AbstractOperation> matchingClass, String algorithmName,
                                   boolean tryNavDirOnly) {
        // No base class check for operations.
        this(matchingClass, null, algorithmName, tryNavDirOnly);
    }

    /**
     * Create new DirectOperationExecutor that match instances of given operation class
     * but only if given operation class extends given base class.
     * @param matchingClass the operation class that matches this executor
     * @param classToCheck optional class that must be extended by matchingClass
     * @param algorithmName name of algorithm that will execute operations matching this executor
     */
    protected DirectOperationExecutor(Class<? extends AbstractOperation> matchingClass,
                                      Class<? extends AbstractOperation> classToCheck,
                                      String algorithmName) {
        // Same as the full constructor with tryNavDirOnly false.
        this(matchingClass, classToCheck, algorithmName, false);
    }

    /**
     * classToCheck is passed on for validation by the superclass constructor.
     */
    protected DirectOperationExecutor(Class<? extends AbstractOperation> matchingClass,
                                      Class<? extends AbstractOperation> classToCheck,
                                      String algorithmName, boolean tryNavDirOnly) {
        super(matchingClass, classToCheck);
        this.algorithmName = algorithmName;
        this.tryNavDirOnly = tryNavDirOnly;
    }

    /**
     * Looked up on each call, so an algorithm added to the manager after construction is found.
     * Returns null when no algorithm has that name.
     */
    protected Algorithm getAlgorithm(TeltaVoManager manager) {
        return manager.getAlgorithms().get(algorithmName);
    }

    @Override
    public boolean match(TeltaVoManager manager, AbstractOperation operation) {
        // Requiring the named algorithm lets the manager skip this executor and try the next one
        // when the algorithm is absent.
        return super.match(manager, operation) && getAlgorithm(manager) != null;
    }

    @Override
    public NavigationProcessor getNavigationProcessor(TeltaVoManager manager, AbstractOperation operation) {
        Algorithm algorithm = getAlgorithm(manager);
        if (algorithm instanceof NavigationDirectory) {
            NavigationProcessor<AbstractOperation> navigationProcessor = ((NavigationDirectory)algorithm).getNavigationProcessor(operation);
            // With tryNavDirOnly, a null navigation processor is returned as is instead of
            // executing the whole operation on the algorithm.
            if (navigationProcessor != null || tryNavDirOnly)
                return navigationProcessor;
        }
        // Reached for algorithms that are not navigation directories, or whose navigation
        // processor was null without tryNavDirOnly.
        return new OnAlgorithmExecuteProcessor(algorithm, operation);
    }

    @Override
    public AbstractOperation transformOperation(AbstractOperation origOperation, AbstractOperation previousStepResult) {
        // NOOP by default
        return origOperation;
    }

    @Override
    public void updateOperation(AbstractOperation origOperation, AbstractOperation processedOperation) {
        // Reference comparison: results are copied only when a different instance was processed,
        // since an operation needs no update from itself.
        if (origOperation != processedOperation)
            origOperation.updateFrom(processedOperation);
    }
}
