/*
 * Combines several candidate-set operations behind one shared locator queue. The merged size is
 * the sum of the sub-operation sizes, and the merge counts as finished only once every
 * sub-operation is finished. The queue built by createCandLocQueue records each element it hands
 * out in a synchronized set, so its poll, take and peek skip elements already returned.
 */
package velverix.operations;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Operation that relies on several other get candidate operations.
 * Single candidate locator queue is used. The result candidate set size
 * of this query is the sum of the candidate set sizes of all the other operations.
 * */
public class MergingGetCandidatesOperation extends GetCandidateSetOperation {

    final Collection<GetCandidateSetOperation> candSetOperations;

    public MergingGetCandidatesOperation(List<GetCandidateSetOperation> subOperations, BlockingQueue<String> candidateLocatorQueue) {
        // The parent gets no parameters of its own (null and zero), because size and finish state
        // come from the sub-operations instead.
        super(null, 0, candidateLocatorQueue);
        // Changes to the caller's list show through this view, but the view cannot be modified
        // through this class.
        this.candSetOperations = Collections.unmodifiableList(subOperations);
    }

    @Override
    public int getCandidateSetSize() {
        // An empty sub-operation list gives zero here, and isFinished returns true for it.
        int retVal = 0;
        for (GetCandidateSetOperation subOp : candSetOperations) {
            retVal += subOp.getCandidateSetSize();
        }
        return retVal;
    }

    @Override
    public boolean isFinished() {
        for (GetCandidateSetOperation op : candSetOperations) {
            if (!op.isFinished()) {
                return false;
            }
        }
        return true;
    }

    public Collection<GetCandidateSetOperation> getCandSetOperations() {
        return candSetOperations;
    }

    public static BlockingQueue<String> createCandLocQueue() {
        return new DeduplicatingBlockingQueue<>();
    }

    /**
     * Blocking queue enforcing uniqueness
     */
    protected static class DeduplicatingBlockingQueue<E> extends LinkedBlockingQueue<E>
    {
        private final Set<E> seenObjects = Collections.synchronizedSet(new HashSet<>());

        @Override
        public E poll() {
            E object = super.poll();
            // add returns false for an element already seen, so that element is dropped and the
            // next one is polled; queueing "a" twice and polling gives "a", then null.
            if (object != null && !seenObjects.add(object))
                return poll();
            return object;
        }

        @Override
        public E poll(long timeout, TimeUnit unit) throws InterruptedException {
            E object = super.poll(timeout, unit);
            // Each duplicate starts a new wait with the full timeout.
            if (object != null && !seenObjects.add(object))
                return poll(timeout, unit);
            return object;
        }

        @Override
        public E take() throws InterruptedException {
            E object = super.take();
            if (object != null && !seenObjects.add(object))
                return take();
            return object;
        }

        @Override
        public E peek() {
            E object = super.peek();
            // peek only checks the set and never adds to it, so an element counts as returned only
            // once it is polled or taken.
            if (object != null && seenObjects.contains(object)) {
                // drop the already returned element so the next one can be inspected
                super.remove(object);
                return peek();
            }
            return object;
        }

    }
}
