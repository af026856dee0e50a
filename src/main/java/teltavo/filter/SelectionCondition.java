package teltavo.filter;

import java.io.Serializable;

/**
 * The condition for filtering the objects.
 * <p>
 * This is a general condition for filtering the objects, either their attribute
 * or a record of fields.
 * It can be converted to an operation parameter using its prefix, see {@link #paramPrefix}.
 * </p>
 * 
 * @param <T> the type of checked records
 */
public interface SelectionCondition<T> extends Serializable {
    
    /** Parameter prefix for the filtering conditions */
    public static final String paramPrefix = "FILTER_";
    
    /**
     * It is expected that the matching objects will be of this class or
     * a subclass of this one.
     * @return expected object class
     */
    public Class<T> getExpectedClass();

    /**
     * Returns true if the object matches this selection condition.
     * @param object object to check against this condition
     * @return if the object matches the condition
     */
    public boolean matches(T object);
}
