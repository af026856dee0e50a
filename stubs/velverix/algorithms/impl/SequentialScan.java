/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.algorithms.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import velverix.algorithms.Algorithm;
import velverix.buckets.BucketErrorCode;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.IteratorToAbstractObjectIterator;
import velverix.operations.OperationErrorCode;
import velverix.operations.RankingSingleQueryOperation;
import velverix.operations.data.BulkInsertOperation;
import velverix.operations.data.DeleteOperation;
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

    /** Deletes the objects with the locators (checkLocator) or the data of the given ones, at most deleteLimit of each (0 = all). */
    public synchronized void delete(DeleteOperation op) {
        int deleted = 0;
        for (LocalAbstractObject toDelete : op.getObjects()) {
            int count = 0;
            for (Iterator<LocalAbstractObject> it = objects.iterator(); it.hasNext() && (op.getDeleteLimit() <= 0 || count < op.getDeleteLimit());) {
                LocalAbstractObject object = it.next();
                if (op.isCheckLocator() ? toDelete.getLocatorURI().equals(object.getLocatorURI()) : toDelete.dataEquals(object)) {
                    it.remove();
                    count++;
                }
            }
            deleted += count;
        }
        op.endOperation(deleted > 0 ? OperationErrorCode.RESPONSE_RETURNED : BucketErrorCode.OBJECT_NOT_FOUND);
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
