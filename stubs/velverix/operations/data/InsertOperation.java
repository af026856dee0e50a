/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.data;

import velverix.objects.LocalAbstractObject;
import velverix.operations.AbstractOperation;

/** Inserts one object. */
public class InsertOperation extends AbstractOperation {
    private static final long serialVersionUID = 1L;

    private final LocalAbstractObject insertedObject;

    public InsertOperation(LocalAbstractObject insertedObject) {
        this.insertedObject = insertedObject;
    }

    public LocalAbstractObject getInsertedObject() {
        return insertedObject;
    }
}
