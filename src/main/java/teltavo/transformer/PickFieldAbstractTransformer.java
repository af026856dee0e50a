package teltavo.transformer;

import java.util.ArrayList;
import java.util.List;

import velverix.objects.LocalAbstractObject;
import velverix.objects.MetaObject;
import velverix.objects.keys.AbstractObjectKey;

/**
 * Helper class for operation transformers that provides support for extracting values from MetaObjects.
 * There the object should be transformed to a different object - extracted from one of the meta fields - and optionally 
 * the locator of the original object should be copied as a locator of the new object.
 * 
 */
public abstract class PickFieldAbstractTransformer {
    
    /**
     * Name of the field to be picked or null if no transformation operation should be used 
     */
    protected final String fieldName;

    /**
     * Flag if the locator from original object should be copied method {@link #transformObject(velverix.objects.LocalAbstractObject)}.
     */
    protected final boolean copyLocator;
    
    /**
     * Creates new instance of PickFieldAbstractTransformer with the given field name to be picked.
     * @param fieldName name of field that is to be picked or null if no transformation should be performed
     * @param copyLocator boolean whether the locator should be copied from the original object to the new one
     */
    public PickFieldAbstractTransformer(String fieldName, boolean copyLocator) {
        this.fieldName = fieldName;
        this.copyLocator = copyLocator;
    }
    
    /**
     * Determines whether the objects should be transformed.
     * @return false if no transformation of objects is to be performed
     */
    protected final boolean toTransformObjects() {
        // A null field name means objects pass through untouched.
        return fieldName != null; 
    }
    
    /**
     * Transforms a single object to a new object by extracting the field value (if defined) and copying the locator (if defined).
     * @param object the original object to be transformed
     * @return transformed object
     */
    protected LocalAbstractObject transformObject(LocalAbstractObject object) {
        // Returns the same instance, not a copy.
        if (fieldName == null)
            return object;
        
        if (object instanceof MetaObject) {
            // The named sub-object may be null, and null is then returned to the caller.
            LocalAbstractObject subObject = ((MetaObject) object).getObject(fieldName);
            // The sub-object's key is replaced by one built from the container's locator URI.
            if (copyLocator && subObject != null)
                subObject.setObjectKey(new AbstractObjectKey(object.getLocatorURI()));
            return subObject;
        } else {
            // Non-meta objects are returned unchanged even when a field name is set.
            return object;
        }
    }
    
    /**
     * Transforms the given list of objects to a new list of transformed objects.
     * @param objects the list of objects to be transformed
     * @return list transformed objects
     */
    protected List<LocalAbstractObject> transformObjects(List<LocalAbstractObject> objects) {
        // Without a field name the same list instance is returned.
        if (!toTransformObjects())
            return objects;
        
        // Order and size match the input; entries whose field is missing become null.
        List<LocalAbstractObject> transformedObjects = new ArrayList<>(objects.size());
        for (LocalAbstractObject obj : objects)
            transformedObjects.add(transformObject(obj));
        return transformedObjects;
    }
    
}
