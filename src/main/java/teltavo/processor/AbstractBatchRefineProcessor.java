package teltavo.processor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.algorithms.AlgorithmMethodException;
import velverix.algorithms.AsynchronousNavigationProcessor;
import velverix.operations.GetCandidateSetOperation;
import velverix.operations.RankingQueryOperation;
import velverix.operations.query.RefineCandidateOperation;
import velverix.statistics.OperationStatistics;

/**
 * This class evaluates a search operation over data objects that are retrieved from a storage using
 * IDs sent by a GetCandidateSetOperation.
 */
public abstract class AbstractBatchRefineProcessor implements AsynchronousNavigationProcessor<RefineCandidateOperation> {


    /** Default number of refinement threads. */
    protected static final int N_REFINEMENT_THREADS = 8;

    /** Processed refine operation instance */
    protected final RefineCandidateOperation refineOperation;

    /** Auxiliary candidate operation */
    protected final GetCandidateSetOperation candidateOperation;

    /** Auxiliary search operation */
    protected final RankingQueryOperation searchOperation;

    /** Number of objects to be retrieved */
    private final int maxNumberOfAccessed;

    /** FIFO queue used for communication with refinement threads */
    protected final BlockingQueue<String> blockingCandidateFIFO;

    /** Number of already retrieved objects */
    protected AtomicInteger nObjectsRetrieved = new AtomicInteger();

    protected AtomicBoolean getCandSetStarted = new AtomicBoolean(false);

    /** Number of asynchronous refinement threads that can still be started */
    protected AtomicInteger refinementToStart;

    /** Number of asynchronous refinement threads that are still running */
    protected AtomicInteger refinementToEnd = new AtomicInteger(0);

    protected transient long resolutionTime = 0;

    //****************** Constructors ******************//

    public AbstractBatchRefineProcessor(RefineCandidateOperation operation) {
        this(operation, N_REFINEMENT_THREADS);
    }

    /**
     * The queue and the size limit are read once from the candidate operation. refinementThreads
     * caps how many callables processStepAsynchronously hands out.
     */
    public AbstractBatchRefineProcessor(RefineCandidateOperation operation, int refinementThreads) {
        this.refineOperation = operation;
        this.candidateOperation = operation.getCandidateOperation();
        this.searchOperation = operation.getRankingOperation();
        this.blockingCandidateFIFO = operation.getCandidateOperation().getCandidateSetLocators();
        this.maxNumberOfAccessed = operation.getCandidateOperation().getCandidateSetSize();
        this.refinementToStart = new AtomicInteger(refinementThreads);
    }

    ////////////////////////////////////////////////
    //          Refinement methods                //
    ////////////////////////////////////////////////

/**
     * This method does the object refinement itself (reads them from the storage and evaluates appropriate queries over them).
     * It receives ID locators in the batches.
     */
    abstract protected void refineBatch(List<String> currentBatch) throws CloneNotSupportedException;

/**
     * Utility method that reads ID locators from the candidate queue into the given batch until no more
     * locator is immediately available and then refines the batch (if not empty).
     */
    protected void readAndRefineObjectBatch(List<String> currentBatch) throws CloneNotSupportedException, InterruptedException {
        String currentObject = null;
        // Drains every ID available right now. While the batch is still empty, it keeps polling as
        // long as resolving should continue. It returns with an empty batch only once resolving is
        // over.
        do {
            try {
                // A 1-microsecond poll is practically non-blocking, so the batch is closed as soon
                // as the queue is momentarily empty.
                if ((currentObject = blockingCandidateFIFO.poll(1, TimeUnit.MICROSECONDS)) != null)
                    currentBatch.add(currentObject);
            } catch (InterruptedException ex) {
                Logger.getLogger(AbstractBatchRefineProcessor.class.toString()).log(Level.WARNING, "thread interrupted while resolving objects from IDs: {0}", ex);
                // Rethrown after logging so the interrupt reaches the caller.
                throw ex;
            }

        } while (currentObject != null || (currentBatch.isEmpty() && continuteObjectResolving()));

        // early termination (nothing to refine)
        if (currentBatch.isEmpty()) {
            // Reached only when resolving ended with nothing left in the queue.
            return;
        }
        // Counted before refining so that other threads' continuteObjectResolving checks see it.
        // Whole batches are counted, so the total can pass maxNumberOfAccessed.
        nObjectsRetrieved.addAndGet(currentBatch.size());

        // process the currently read list of objects using appropriate search query
        refineBatch(currentBatch);
    }

    /** Checks if the object resolving process should continue (i.e. have we read all candidates from the queue) */
    protected boolean continuteObjectResolving() {
        // Stops once the candidate operation is finished and the queue is drained. It also stops
        // when maxNumberOfAccessed objects have been taken, even if IDs remain queued; for
        // example, a candidate set size of 100 stops at 100 retrieved.
        if (candidateOperation.isFinished() && blockingCandidateFIFO.isEmpty())
            return false;
        return (nObjectsRetrieved.get() < maxNumberOfAccessed);
    }

    ////////////////////////////////////////////////
    //          Navigation processor             //
    ////////////////////////////////////////////////

    @Override
    public Callable<RefineCandidateOperation> processStepAsynchronously() throws InterruptedException {
        // Only the first refinementThreads calls get a callable. Later calls get null and push the
        // counter below zero, which isFinished tolerates with <= 0.
        if (refinementToStart.getAndDecrement() > 0) {
            // Incremented before the task is returned, so isFinished cannot report true before the
            // task has even started.
            refinementToEnd.incrementAndGet();
            return new Callable<RefineCandidateOperation>() {

                @Override
                public RefineCandidateOperation call() throws InterruptedException, CloneNotSupportedException, AlgorithmMethodException {
                    List<String> batch = new ArrayList<>();
                    try {
                        // Each task works batch by batch until resolving ends, reusing one list.
                        while (continuteObjectResolving()) {
                            batch.clear();
                            readAndRefineObjectBatch(batch);
                        }
                    } finally {
                        // In finally, so a task that fails still counts as ended.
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
        // Synchronous path: one batch per call, sized to the current queue length. The return
        // value tells whether more work remains.
        List<String> currentBatch = new ArrayList<>(blockingCandidateFIFO.size());
        readAndRefineObjectBatch(currentBatch);
        return continuteObjectResolving();
    }

    @Override
    public void close() {
        refineOperation.endOperation();
        searchOperation.endOperation();

        // Both operations are ended before the counters are published.
        OperationStatistics.getOpStatisticCounter("ObjectsAccessedAndRefined").set(nObjectsRetrieved.get());
        OperationStatistics.getOpStatisticCounter("CandSetRefinementTime").set(resolutionTime);
    }

    @Override
    public boolean isFinished() {
        return refinementToEnd.get() <= 0 && refinementToStart.get() <= 0;
    }

    @Override
    public RefineCandidateOperation getOperation() {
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
