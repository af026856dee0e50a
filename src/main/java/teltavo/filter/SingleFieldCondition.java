package teltavo.filter;

import java.io.Serializable;

import velverix.objects.LocalAbstractObject;
import velverix.objects.MetaObject;

/**
 * Condition on a single field of {@link MetaObject}.
 */
public class SingleFieldCondition implements SelectionCondition<MetaObject>, Serializable {
    
    /** class id for serialization */
    private static final long serialVersionUID = 345601L;
    
    /** field name for matching */
    protected final String fieldName;
    /** condition on the field */
    @SuppressWarnings("rawtypes")
    protected final SelectionCondition condition;

    /**
     * Create a condition on the given field. The condition will be used to
     * check the field whether its content is at a proper type.
     * @param fieldName the name of the field to check
     * @param condition the condition on the field type
     */
    public SingleFieldCondition(String fieldName, @SuppressWarnings("rawtypes") SelectionCondition condition) {
        this.fieldName = fieldName;
        this.condition = condition;                
    }
    
    @Override
    public boolean matches(MetaObject metaObject) {
        LocalAbstractObject object = metaObject.getObject(fieldName);
        // A missing field, or one of another type, reaches the inner condition as null, so that
        // condition's null rule decides. For example, BooleanAttCondition then uses its default
        // and KeywordsCondition rejects.
        if (object == null || !condition.getExpectedClass().isAssignableFrom(object.getClass()))
            return condition.matches(null);
        else
            return condition.matches(condition.getExpectedClass().cast(object));
    }

    @Override
    public Class<MetaObject> getExpectedClass() {
        return MetaObject.class;
    }
}
