package teltavo.executor;

import velverix.operations.AbstractOperation;

import teltavo.TeltaVoManager;

/**
 * Abstract implementation of OperationExecutor.
 */
public abstract class AbstractOperationExecutor implements OperationExecutor {
    
    /* Constants */
    protected final Class<? extends AbstractOperation> matchingClass;

    /**
     * Create new AbstractOperationExecutor that match instances of given operation class.
     * @param matchingClass the operation class that matches this executor
     */
    public AbstractOperationExecutor(Class<? extends AbstractOperation> matchingClass) {
        // No base class requirement is checked for matchingClass.
        this(matchingClass, null);
    }

    /**
     * Create new AbstractOperationExecutor that match instances of given operation class
     * but only if given operation class extends given base class.
     * @param matchingClass the operation class that matches this executor
     * @param classToCheck optional class that must be extended by matchingClass
     * @throws IllegalArgumentException when the classToCheck is not null and it is not extended by matchingClass
     */
    public AbstractOperationExecutor(Class<? extends AbstractOperation> matchingClass,
                                     Class<? extends AbstractOperation> classToCheck) throws IllegalArgumentException {
        // A subclass of classToCheck, or classToCheck itself, is accepted; anything else is
        // rejected at construction rather than on every match.
        if (classToCheck != null && !classToCheck.isAssignableFrom(matchingClass))
            throw new IllegalArgumentException("this matcher must get an operation class that extends " + classToCheck.getName());
        this.matchingClass = matchingClass;
    }

    /**
     * Determine whether the given operation is an instance of matchingClass
     * @param operation operation that will be checked
     * @return true if the given operation is an instance of matchingClass
     */
    @Override
    public boolean match(TeltaVoManager manager, AbstractOperation operation) {
        // Instances of subclasses of matchingClass match too, not only the exact class. A null
        // operation throws here.
        return matchingClass.isAssignableFrom(operation.getClass());
    }

    @Override
    public String toString() {
        // This text is what the manager prints for each executor in listExecutors.
        return new StringBuilder(getClass().toString()).append(" for ").append(matchingClass.toString()).append(" operations").toString();
    }
}
