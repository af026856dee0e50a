/*
 * Handles merging get-candidates operations by running each of their candidate-set sub-queries
 * through a wrapped executor. The constructor ties the matching class to
 * MergingGetCandidatesOperation. getNavigationProcessor wraps a matching operation in an inner
 * navigation processor whose items are its sub-queries. That processor hands each sub-query to the
 * manager through an ExecuteProcessor built from singleExecutor and runs it on the manager's
 * operation thread pool. Transform and update do nothing, so the merging operation itself passes
 * through unchanged.
 */
package teltavo.executor;

import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.algorithms.AlgorithmMethodException;
import velverix.algorithms.NavigationProcessor;
import velverix.algorithms.NavigationProcessors;
import velverix.algorithms.impl.AbstractNavigationProcessor;
import velverix.operations.AbstractOperation;
import velverix.operations.GetCandidateSetOperation;
import velverix.operations.MergingGetCandidatesOperation;

import teltavo.TeltaVoManager;
import teltavo.processor.ExecuteProcessor;

public class SubCandidatesExecutor extends AbstractOperationExecutor {
    
    /**
     * Executor given with every sub-query to ExecuteProcessor.getProcessor.
     */
    protected final OperationExecutor singleExecutor;

    /**
     * Create new operation exectutor that handle only instances of subclasses of MergingGetCandidatesOperation.
     * The sub queries from original GetCandidates operation are distributed among nodes using singleExecutor.
     * @param matchingClass class of operation that extend MergingGetCandidatesOperation
     * @param singleExecutor operation exectutor that will process sub queries
     */
    public SubCandidatesExecutor(Class<? extends AbstractOperation> matchingClass, OperationExecutor singleExecutor) {
        // Passing MergingGetCandidatesOperation as the required base class makes construction
        // throw IllegalArgumentException for any other operation class, which keeps the later cast
        // valid for matched operations.
        super(matchingClass, MergingGetCandidatesOperation.class);
        this.singleExecutor = singleExecutor;
    }

    @Override
    public NavigationProcessor getNavigationProcessor(TeltaVoManager manager, AbstractOperation operation) {
        // match is checked again here because the cast below needs the operation to be an instance
        // of the matching class.
        if (!match(manager, operation))
            return null; // TODO: maybe exception is more suitable
        return new MultiQueryNavigationProcessor(manager, (MergingGetCandidatesOperation) operation);
    }

    @Override
    public AbstractOperation transformOperation(AbstractOperation origOperation, AbstractOperation previousStepResult) {
        // NoOP by default
        return origOperation;
    }

    @Override
    public void updateOperation(AbstractOperation origOperation, AbstractOperation processedOperation) {
        // NoOP by default
    }
    
    protected class MultiQueryNavigationProcessor extends AbstractNavigationProcessor<MergingGetCandidatesOperation, GetCandidateSetOperation> {
        private final TeltaVoManager manager;

        public MultiQueryNavigationProcessor(TeltaVoManager manager, MergingGetCandidatesOperation operation) {
            super(operation, false, false, operation.getCandSetOperations());
            this.manager = manager;
        }

        @Override
        protected MergingGetCandidatesOperation processItem(MergingGetCandidatesOperation operation, GetCandidateSetOperation subCandidateQuery) throws AlgorithmMethodException {
            try {
                ExecuteProcessor processor = ExecuteProcessor.getProcessor(manager, subCandidateQuery, singleExecutor);
                NavigationProcessors.execute(manager.getOperationsThreadPool(), processor);
            } catch (InterruptedException | CloneNotSupportedException ex) {
                Logger.getLogger(SubCandidatesExecutor.class.getName()).log(Level.SEVERE, null, ex);
                // The interrupt flag is restored before the exception is wrapped, so callers up
                // the stack can still see the interruption.
                if (ex instanceof InterruptedException)
                    Thread.currentThread().interrupt();
                throw new AlgorithmMethodException(ex);
            }
            // The same merging operation is returned for every sub-query item.
            return operation;
        }

    }
    
}
