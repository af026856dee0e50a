package teltavo.transformer;

import java.io.Serializable;
import java.util.List;

import velverix.objects.LocalAbstractObject;
import velverix.operations.data.BulkInsertOperation;

/**
 * Transformer that is designed to filter out the objects which were just inserted to a data level DB.
 * This transformer gets the objects from the first phase of the insert operation and creates a final bulk insert operation
 * with these objects.
 * 
 */
public class JustInsertedObjectsTransformer extends PickFieldAbstractTransformer implements OperationTransformer<BulkInsertOperation, BulkInsertOperation, BulkInsertOperation>{

    /**
     * Creates new instance of transformer with the default parameters, which will not pick any field from the objects and even will not copy the locators.
     */
    public JustInsertedObjectsTransformer() {
        this(null);
    }

    /**
     * Creates new instance of transformer which will pick the given field from the objects and if field name is not null if will also copy locators.
     * @param fieldName name of field for selection or null if field selection will not be performed
     */
    public JustInsertedObjectsTransformer(String fieldName) {
        // The locator is copied so picked sub-objects keep the locator of the inserted object.
        super(fieldName, true);
    }
    
    @Override
    public BulkInsertOperation transformOperation(BulkInsertOperation origOperation, BulkInsertOperation previousOperation) {
        // extract inserted objects from the inserted objects parameter
        Serializable insertedObjects = null;
        // The previous step's "inserted_objects_param" is preferred; the original operation's is
        // the fallback.
        if (previousOperation != null)
            insertedObjects = previousOperation.getParameter("inserted_objects_param");
        if (insertedObjects == null)
            insertedObjects = origOperation.getParameter("inserted_objects_param");
        
        // A value that is not a List is treated as absent. The elements are cast unchecked and
        // must be LocalAbstractObject.
        if (insertedObjects != null && insertedObjects instanceof List) {
            // if empty, there is no actual operation to be performed
            if (((List<?>) insertedObjects).isEmpty())
                return null;
            // create the final insert operation with the selected objects
            return new BulkInsertOperation(transformObjects((List<LocalAbstractObject>)insertedObjects), true);
        } else {
            // no inserted objects parameter - fall back to the original operation
            if (toTransformObjects())
                return new BulkInsertOperation(transformObjects((List<LocalAbstractObject>) origOperation.getInsertedObjects()), true);
            else
                return origOperation;
        }
    }

    /**
     * When the original was returned unchanged there is nothing to merge, so it is not updated
     * from itself.
     */
    @Override
    public void updateOperation(BulkInsertOperation origOperation, BulkInsertOperation processedOperation) {
        // update parameters of the original insert operation to adopt the new ones
        if (origOperation != processedOperation)
            origOperation.updateFrom(processedOperation);
    }
}
