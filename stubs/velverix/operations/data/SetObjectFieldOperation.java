/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations.data;

import velverix.objects.LocalAbstractObject;
import velverix.operations.AbstractOperation;

/** Adds (or, with replaceField, replaces) the named field of the stored meta object with the given locator. */
public class SetObjectFieldOperation extends AbstractOperation {
    private static final long serialVersionUID = 1L;

    private final String objectLocator;
    private final String fieldName;
    private final LocalAbstractObject objectToInsert;
    private final boolean replaceField;

    public SetObjectFieldOperation(String objectLocator, String fieldName, LocalAbstractObject objectToInsert, boolean replaceField) {
        this.objectLocator = objectLocator;
        this.fieldName = fieldName;
        this.objectToInsert = objectToInsert;
        this.replaceField = replaceField;
    }

    public String getObjectLocator() {
        return objectLocator;
    }

    public String getFieldName() {
        return fieldName;
    }

    public LocalAbstractObject getObjectToInsert() {
        return objectToInsert;
    }

    public boolean isReplaceField() {
        return replaceField;
    }
}
