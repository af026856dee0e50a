package teltavo.transformer;

import java.util.List;

import velverix.objects.LocalAbstractObject;
import velverix.operations.data.DeleteByLocatorOperation;
import velverix.operations.data.DeleteOperation;

/**
 * Transformer for delete operation, which picks the objects from the previous operation.
 */
public class DeleteOperationTransformer extends PickFieldAbstractTransformer implements OperationTransformer<DeleteByLocatorOperation, DeleteByLocatorOperation, DeleteOperation>{

    public DeleteOperationTransformer() {
        this(null);
    }

    public DeleteOperationTransformer(String fieldName) {
        // The locator is copied so picked sub-objects carry the locator of the object they came
        // from.
        super(fieldName, true);
    }

    @Override
    public DeleteOperation transformOperation(DeleteByLocatorOperation origOperation, DeleteByLocatorOperation previousOperation) {
        // Objects from the previous step win. The original operation's objects are used only when
        // there is no previous step or it returned no list.
        List<LocalAbstractObject> deletedObjects = null;
        // get objects from the previous operation
        if (previousOperation != null)
            deletedObjects = previousOperation.getObjects();
        // fall back to the objects of the original operation
        if (deletedObjects == null)
            deletedObjects = origOperation.getObjects();
        // Null skips the step instead of issuing a delete with no objects.
        if (deletedObjects == null || deletedObjects.isEmpty())
            return null;
        
        return new DeleteOperation(transformObjects(deletedObjects), 0, true);
    }

    @Override
    public void updateOperation(DeleteByLocatorOperation origOperation, DeleteOperation processedOperation) {
    }
}
