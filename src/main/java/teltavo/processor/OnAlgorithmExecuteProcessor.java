package teltavo.processor;

import velverix.algorithms.Algorithm;
import velverix.algorithms.AlgorithmMethodException;
import velverix.algorithms.impl.OneStepNavigationProcessor;
import velverix.operations.AbstractOperation;

import teltavo.TeltaVoManager;

/**
 * Implementation of the navigation processor that calls {@link Algorithm#executeOperation(velverix.operations.AbstractOperation) }
 *  on a given algorithm in a single step.
 * 
 */
public class OnAlgorithmExecuteProcessor extends OneStepNavigationProcessor<AbstractOperation> {

    /** Algorithm over which this operation is processed */
    protected final Algorithm algorithm;

    /** The operation that is really processed */
    protected AbstractOperation procesedOperation;
    
    /**
     * Creates a new instance of OnAlgorithmExecuteProcessor that calls the {@link Algorithm#executeOperation(velverix.operations.AbstractOperation)} method on given algorithm.
     * @param algorithm the algorithm on which the execute method is to be called
     * @param operation the operation to be processed
     */
    public OnAlgorithmExecuteProcessor(Algorithm algorithm, AbstractOperation operation) {
        super(operation);
        this.algorithm = algorithm;
    }

    @Override
    public AbstractOperation getOperation() {
        // Before process runs, or if the algorithm returned null, the input operation is reported.
        return procesedOperation == null ? operation : procesedOperation;
    }

    @Override
    protected void process() throws AlgorithmMethodException {
        try {
            // The algorithm may return a different operation object, and that object is what
            // getOperation reports afterwards.
            procesedOperation = algorithm.executeOperation(operation);
        } catch (NoSuchMethodException ex) {
            // Wrapped so that process throws no checked type other than AlgorithmMethodException.
            throw new AlgorithmMethodException(ex);
        } catch (AlgorithmMethodException | NullPointerException ex) {
            // Logged, then rethrown unchanged.
            TeltaVoManager.logger.severe(ex.getMessage());
            throw ex;
        }
    }
}
