package teltavo.idstorage;

import java.util.ArrayList;
import java.util.List;

import velverix.algorithms.Algorithm;
import velverix.algorithms.NavigationDirectory;
import velverix.algorithms.NavigationProcessor;
import velverix.buckets.BucketErrorCode;
import velverix.buckets.BucketStorageException;
import velverix.objects.LocalAbstractObject;
import velverix.objects.MetaObject;
import velverix.objects.impl.MetaObjectFixedMap;
import velverix.objects.util.AbstractObjectIterator;
import velverix.operations.AbstractOperation;
import velverix.operations.OperationErrorCode;
import velverix.operations.data.BulkInsertOperation;
import velverix.operations.data.DeleteByLocatorOperation;
import velverix.operations.data.InsertOperation;
import velverix.operations.data.SetObjectFieldOperation;
import velverix.operations.query.GetObjectByLocatorOperation;
import velverix.operations.query.GetObjectCountOperation;
import velverix.operations.query.GetObjectsByLocatorsOperation;
import velverix.operations.query.RefineCandidateOperation;
import velverix.operations.query.RefineJoinQueryOperation;
import velverix.utility.ErrorCode;

import teltavo.processor.DirectBatchRefineProcessor;
import teltavo.processor.JoinOperationRefineProcessor;

/**
 * Algorithm that handle the refine operation on the specified storage
 * see {@link IDStore}.
 */
public abstract class StorageAndRefinerAlgorithm extends Algorithm implements IDStore<LocalAbstractObject>, NavigationDirectory {

    /** class serial id for serialization */
    private static final long serialVersionUID = 7474559443255843575L;

    public StorageAndRefinerAlgorithm(String algorithmName) throws IllegalArgumentException {
        super(algorithmName);
    }

    public void insertOperation(InsertOperation op) throws BucketStorageException {
        // Objects are keyed by their locator URI, and a refused store means the locator is taken.
        if (storeObject(op.getInsertedObject().getLocatorURI(), op.getInsertedObject())) {
            op.endOperation();
        } else {
            op.endOperation(BucketErrorCode.OBJECT_DUPLICATE);
        }
    }

    public void bulkInsertOperation(BulkInsertOperation op) throws BucketStorageException {
        List<LocalAbstractObject> insertedObjects = new ArrayList<>(op.getNumberInsertedObjects());

        // Objects whose locator is already used are skipped while the rest are still inserted;
        // nothing is rolled back.
        for (LocalAbstractObject object : op.getInsertedObjects()) {
            if (storeObject(object.getLocatorURI(), object)) {
                insertedObjects.add(object);
            }
        }

        // The objects actually stored are published under this parameter so callers can tell which
        // succeeded.
        op.setParameter("inserted_objects_param", insertedObjects);

        if (insertedObjects.size() != op.getNumberInsertedObjects()) {
            // If nothing was stored the result is OBJECT_DUPLICATE; if only part was stored it is
            // SOME_OBJECTS_INSERTED.
            ErrorCode errorCode = insertedObjects.isEmpty()?BucketErrorCode.OBJECT_DUPLICATE:BucketErrorCode.SOME_OBJECTS_INSERTED;
            op.endOperation(errorCode);
        } else {
            op.endOperation();
        }
    }

    /**
     * Delete the objects specified by locators in operations.
     * The locators are used to retrieve the object from underlying data storage
     * using {@link #deleteObject(String)} method.
     * When some of the objects are not found, the {@link BucketErrorCode#SOME_OBJECT_NOT_FOUND} or
     * {@link BucketErrorCode#OBJECT_NOT_FOUND} is set (when some objects were found and deleted,
     * or when no object was deleted).
     *
     * @param op operation with objects to delete
     * @throws BucketStorageException if any error occurs
     */
    public void deleteByLocatorOperation(DeleteByLocatorOperation op) throws BucketStorageException {
        for (String id : op.getLocators()) {
            // A locator listed twice finds nothing the second time, so the result is
            // SOME_OBJECT_NOT_FOUND even if every locator existed.
            LocalAbstractObject removed = deleteObject(id);
            if (removed != null) {
                op.addDeletedObject(removed);
            }
        }

        // This compares counts, so getObjects must hold only objects added by the loop above.
        if (op.getLocators().size() == op.getObjects().size()) {
            op.endOperation();
        } else if (op.getObjects().size() > 0) { // some objects was deleted and some was not found
            op.endOperation(BucketErrorCode.SOME_OBJECT_NOT_FOUND);
        } else {    // no object was deleted
            op.endOperation(BucketErrorCode.OBJECT_NOT_FOUND);
        }
    }

    /**
     * Manipulate stored object to increase its field content using the MetaObject according to the parameters of provided operation.
     * Operation is finished with OBJECT_NOT_FOUND when object with provided locator is not found,
     * OBJECT_DUPLICATE when field with {@code fieldName}, is already present and the {@code replaceField} is
     * not {@code true} (object is restored) and finally operation is finished by OBJECT_REFUSED when new meta
     * object cannot be saved (old object is restored, probably because the locator is not saved after meta object
     * creation).
     *
     * Stored object is retrieved by the {@link #deleteObject(java.lang.String)} and inserted with
     * {@link #storeObject(java.lang.String, velverix.objects.LocalAbstractObject)} methods.
     *
     * @param op add filed operation specifying the required parameters
     * @throws BucketStorageException if any error occurs during the manipulation with the storage layer
     */
    public void addObjectField(SetObjectFieldOperation op) throws BucketStorageException {
        String locator = op.getObjectLocator();
        // IDStore has no replace, so the object is removed first. Every exit below must store
        // either the original or the new object back, or the object is lost.
        LocalAbstractObject originalObject = deleteObject(locator);
        if (originalObject == null) {
            op.endOperation(BucketErrorCode.OBJECT_NOT_FOUND);
            return;
        }
        if (!(originalObject instanceof MetaObjectFixedMap)) {
            storeObject(locator, originalObject);
            op.endOperation(OperationErrorCode.QUERY_OBJ_ERROR);
            return;
        }
        // An existing field is replaced only when isReplaceField is set; otherwise the original is
        // put back unchanged.
        if (((MetaObjectFixedMap) originalObject).containsObject(op.getFieldName()) && !op.isReplaceField()) {
            storeObject(locator, originalObject);
            op.endOperation(BucketErrorCode.OBJECT_DUPLICATE);
            return;
        }

        LocalAbstractObject metaObject = new MetaObjectFixedMap((MetaObject) originalObject, op.getObjectToInsert(), op.getFieldName());
        try {
            // If the new object is refused, the original is put back and OBJECT_REFUSED is
            // reported.
            if (!storeObject(locator, metaObject)) {
                storeObject(locator, originalObject);
                op.endOperation(BucketErrorCode.OBJECT_REFUSED);
            } else {
                op.endOperation();
            }
        } catch (Exception ex) {
            // restore the original object before propagating the error
            storeObject(locator, originalObject);
            // The original is restored before the exception reaches the caller.
            throw ex;
        }
    }

    public void objectByLocator(GetObjectByLocatorOperation op) {
        LocalAbstractObject readObject = readObject(op.getLocator());

        if (readObject != null) {
            op.addToAnswer(readObject);
            op.endOperation();
        } else {
            op.endOperation(BucketErrorCode.OBJECT_NOT_FOUND);
        }
    }

    public void objectsByLocators(GetObjectsByLocatorsOperation op) {
        AbstractObjectIterator<LocalAbstractObject> it = readObjects(op.getLocators());
        
        while (it.hasNext()) {
            op.addToAnswer(it.next());
        }

        // If every locator was answered the result is RESPONSE_RETURNED, if none was it is
        // OBJECT_NOT_FOUND, and otherwise it is SOME_OBJECT_NOT_FOUND.
        ErrorCode err = op.getAnswerCount() == op.getLocators().size() ? OperationErrorCode.RESPONSE_RETURNED
                : op.getAnswerCount() == 0 ? BucketErrorCode.OBJECT_NOT_FOUND : BucketErrorCode.SOME_OBJECT_NOT_FOUND;

        op.endOperation(err);
    }

    public void getObjectCount(GetObjectCountOperation op) {
        op.addToAnswer(getNumberOfObjects());
        op.endOperation();
    }

    @Override
    public NavigationProcessor<? extends AbstractOperation> getNavigationProcessor(AbstractOperation operation) {
        // Only refine operations get a processor backed by this store; any other operation gets
        // null.
        if (operation instanceof RefineCandidateOperation) {
            return new DirectBatchRefineProcessor(this, (RefineCandidateOperation)operation);
        } else if (operation instanceof RefineJoinQueryOperation) {
            return new JoinOperationRefineProcessor(this, (RefineJoinQueryOperation)operation);
        } else {
            return null;
        }
    }
}
