/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import velverix.objects.LocalAbstractObject;
import velverix.operations.AbstractOperation;

/** Inserts a batch of objects. */
public class BulkInsertOperation extends AbstractOperation {
    private static final long serialVersionUID = 1L;

    private final List<LocalAbstractObject> insertedObjects;

    public BulkInsertOperation(Collection<? extends LocalAbstractObject> objects) {
        this(objects, false);
    }

    public BulkInsertOperation(Collection<? extends LocalAbstractObject> objects, boolean permitEmpty) {
        this.insertedObjects = new ArrayList<>(objects);
    }

    public BulkInsertOperation(Iterator<? extends LocalAbstractObject> objects) {
        this(objects, -1);
    }

    /** Reads at most count objects (all if count is negative). */
    public BulkInsertOperation(Iterator<? extends LocalAbstractObject> objects, int count) {
        this.insertedObjects = new ArrayList<>();
        while (objects.hasNext() && (count < 0 || insertedObjects.size() < count)) {
            insertedObjects.add(objects.next());
        }
    }

    public List<? extends LocalAbstractObject> getInsertedObjects() {
        return insertedObjects;
    }

    public int getNumberInsertedObjects() {
        return insertedObjects.size();
    }
}
