/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.algorithms.impl;

import java.util.ArrayList;
import java.util.List;
import velverix.algorithms.Algorithm;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.IteratorToAbstractObjectIterator;
import velverix.operations.RankingSingleQueryOperation;
import velverix.operations.data.BulkInsertOperation;
import velverix.operations.query.GetAllObjectsQueryOperation;

/** Keeps the inserted objects and answers queries by computing the distance to each of them. */
public class SequentialScan extends Algorithm {
    private static final long serialVersionUID = 1L;

    protected final List<LocalAbstractObject> objects = new ArrayList<>();

    public SequentialScan() {
        super("SequentialScan");
    }

    protected SequentialScan(String name) {
        super(name);
    }

    public synchronized void insert(BulkInsertOperation op) {
        objects.addAll(op.getInsertedObjects());
        op.endOperation();
    }

    public void search(RankingSingleQueryOperation op) {
        op.evaluate(new IteratorToAbstractObjectIterator<>(snapshot().iterator()));
        op.endOperation();
    }

    public void getAllObjects(GetAllObjectsQueryOperation op) {
        for (LocalAbstractObject object : snapshot()) {
            op.addToAnswer(object);
        }
        op.endOperation();
    }

    protected synchronized List<LocalAbstractObject> snapshot() {
        return new ArrayList<>(objects);
    }
}
