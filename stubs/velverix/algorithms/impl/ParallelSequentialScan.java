/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.algorithms.impl;

import java.util.ArrayList;
import java.util.List;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.IteratorToAbstractObjectIterator;
import velverix.operations.RankingSingleQueryOperation;

/** A sequential scan that splits the distance computations of a query over its threads. */
public class ParallelSequentialScan extends SequentialScan {
    private static final long serialVersionUID = 1L;

    private final int parallelization;

    public ParallelSequentialScan(int parallelization) {
        super("ParallelSequentialScan");
        this.parallelization = Math.max(1, parallelization);
    }

    @Override
    public void search(RankingSingleQueryOperation op) {
        List<LocalAbstractObject> all = snapshot();
        int part = (all.size() + parallelization - 1) / parallelization;
        List<Thread> threads = new ArrayList<>();
        for (int from = 0; from < all.size(); from += part) {
            List<LocalAbstractObject> slice = all.subList(from, Math.min(all.size(), from + part));
            Thread thread = new Thread(() -> op.evaluate(new IteratorToAbstractObjectIterator<>(slice.iterator())));
            thread.start();
            threads.add(thread);
        }
        try {
            for (Thread thread : threads) {
                thread.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        op.endOperation();
    }
}
