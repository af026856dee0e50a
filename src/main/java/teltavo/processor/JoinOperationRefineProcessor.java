package teltavo.processor;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import velverix.algorithms.AlgorithmMethodException;
import velverix.algorithms.AsynchronousNavigationProcessor;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.AbstractObjectIterator;
import velverix.operations.GetJoinCandidatesOperation;
import velverix.operations.query.JoinQueryOperation;
import velverix.operations.query.RefineJoinQueryOperation;

import teltavo.idstorage.IDStore;

/**
 * This class evaluates a join query over data objects that are retrieved from an ID storage using
 * candidate ID sets sent by a GetJoinCandidatesOperation.
 */
public class JoinOperationRefineProcessor implements AsynchronousNavigationProcessor<RefineJoinQueryOperation>  {


    /** Default number of refinement threads. */
    protected static final int N_REFINEMENT_THREADS = 8;

    /** Storage of objects identified by ID */
    protected final IDStore<LocalAbstractObject> idObjectStore;

    /** Processed refine operation instance */
    protected final RefineJoinQueryOperation refineOperation;

    /** Auxiliary candidate operation */
    protected final GetJoinCandidatesOperation candidateOperation;

    /** Auxiliary search operation */
    protected final JoinQueryOperation joinOperation;

    /** FIFO queue used for communication with refinement threads */
    protected final BlockingQueue<List<String>> blockingCandidateFIFO;

    /**
     * Number of refinement tasks that may still be handed out; it may go below zero.
     */
    protected AtomicInteger refinementToStart;

    /**
     * Number of handed-out tasks that have not yet ended.
     */
    protected AtomicInteger refinementToEnd = new AtomicInteger(0);

    // ****************** Logging objects ******************//

    protected AtomicInteger candidateSetsProcessed = new AtomicInteger();
    protected AtomicInteger objectsProcessed = new AtomicInteger();
    protected AtomicLong distancesCalculated = new AtomicLong();

    // ****************** Constructors ******************//

    public JoinOperationRefineProcessor(IDStore<LocalAbstractObject> idObjectStore, RefineJoinQueryOperation operation) {
        this(idObjectStore, operation, N_REFINEMENT_THREADS);
    }

    public JoinOperationRefineProcessor(IDStore<LocalAbstractObject> idObjectStore, RefineJoinQueryOperation operation, int refinementThreads) {
        this.idObjectStore = idObjectStore;
        this.refineOperation = operation;
        this.candidateOperation = operation.getCandidateOperation();
        this.joinOperation = operation.getJoinQueryOperation();
        this.blockingCandidateFIFO = operation.getCandidateOperation().getCandidateLocatorSets();
        this.refinementToStart = new AtomicInteger(refinementThreads);
    }

    // ****************** Object resolving ******************//

    /** Checks if the object resolving process should continue (i.e. have we read all candidate objects from the queue) */
    protected boolean continuteObjectResolving() {
        // Continues while candidate sets can still arrive or some are still queued.
        return !candidateOperation.isFinished() || !blockingCandidateFIFO.isEmpty();
    }

    /**
     * Reads the objects of the given candidate set from the store, evaluates the join operation
     * over them and updates the logging counters.
     */
    protected void readAndRefineObjectBatch(List<String> candidateSet) {
        // fetch objects from the store
        AbstractObjectIterator<LocalAbstractObject> readObjects = idObjectStore.readObjects(candidateSet);

        joinOperation.evaluate(readObjects);

        // increase the logger counters
        candidateSetsProcessed.incrementAndGet();
        objectsProcessed.addAndGet(candidateSet.size());
        // Pairs within one set are counted as n(n-1)/2; 5 IDs gives 10. This is based on the set
        // size, not on how many objects were actually read.
        distancesCalculated.addAndGet(candidateSet.size() * (candidateSet.size() - 1) / 2);
    }

    // ****************** Navigation processor implementation ******************//

    @Override
    public Callable<RefineJoinQueryOperation> processStepAsynchronously() throws InterruptedException {
        // Only the first refinementThreads calls get a task, and later calls get null.
        if (refinementToStart.getAndDecrement() > 0) {
            // Incremented before the task is returned, so isFinished does not report true too
            // early.
            refinementToEnd.incrementAndGet();
            return new Callable<RefineJoinQueryOperation>() {

                @Override
                public RefineJoinQueryOperation call() throws InterruptedException, CloneNotSupportedException, AlgorithmMethodException {
                    try {
                        // The task repeats steps until processStep reports nothing left to take.
                        while (processStep())
                            ;
                    } finally {
                        // In finally, so a failed task still counts as ended.
                        refinementToEnd.decrementAndGet();
                    }
                    return refineOperation;
                }
            };
        } else {
            return null;
        }
    }

    @Override
    public boolean processStep() throws InterruptedException, AlgorithmMethodException, CloneNotSupportedException {
        List<String> nextBatch = null;
        // Locking on candidateOperation lets only one thread poll at a time, so each candidate set
        // goes to exactly one thread. A thread may wait here in 1 ms polls until a set arrives or
        // resolving ends.
        synchronized(candidateOperation) {
            while (continuteObjectResolving()) {
                // get another list of unprocessed documents
                nextBatch = blockingCandidateFIFO.poll(1, TimeUnit.MILLISECONDS);
                if (nextBatch != null) {
                    break;
                }
            }
        }
        if (nextBatch != null) {
            // Refinement runs outside the lock, so threads evaluate their sets in parallel.
            readAndRefineObjectBatch(nextBatch);
            return true;
        }
        // false only when nothing was taken and resolving is over.
        return false;
    }

    @Override
    public void close() {
        // set the number of processed objects from candidates to the join operation
        joinOperation.setParameter("CAND_SET_COUNT", candidateSetsProcessed.get());
        // Zero sets give 0f instead of dividing by zero. For example, 3 sets with 30 objects give
        // 10.0.
        joinOperation.setParameter("AVG_CAND_SET_SIZE", candidateSetsProcessed.get() == 0 ? 0f : (float) objectsProcessed.get() / candidateSetsProcessed.get());
        joinOperation.setParameter("DISTANCES_CALCULATED", distancesCalculated.get()) ;
        // Statistics are set on the join operation before both operations are ended.
        refineOperation.endOperation();
        joinOperation.endOperation();
    }

    @Override
    public boolean isFinished() {
        return refinementToEnd.get() <= 0 && refinementToStart.get() <= 0;
    }

    @Override
    public RefineJoinQueryOperation getOperation() {
        return refineOperation;
    }

    @Override
    public int getProcessedCount() {
        return 1;
    }

    @Override
    public int getRemainingCount() {
        return -1;
    }

}
