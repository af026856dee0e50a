package teltavo.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import velverix.objects.MetaObject;
import velverix.utility.Parametric;

/**
 * Selection condition on {@link MetaObject} records.
 * <p>A condition for this record type holds multiple secondary conditions
 * on each of its fields.</p>
 * <p>
 * This condition can be converted to a filtering operation parameters,
 * see {@link #valueOf(velverix.utility.Parametric)}.
 * </p>
 */
public class DataObjectCondition implements SelectionCondition<MetaObject> {
    
    /** class id for serialization */
    private static final long serialVersionUID = 3425601L;
            
    /** list of all conditions on secondary fields */
    protected final List<SelectionCondition<MetaObject>> subConditions;
    
    /**
     * Creates a new condition for matching the {@link MetaObject} records.
     * @param subConditions list of conditions on the record fields
     */
    public DataObjectCondition(List<SelectionCondition<MetaObject>> subConditions) {
        // The list is wrapped as a read-only view, so this class cannot modify it.
        this.subConditions = Collections.unmodifiableList(subConditions);
    }

    @Override
    public boolean matches(MetaObject metaObject) {
        // All sub-conditions must match; an empty list matches every record.
        for (SelectionCondition<MetaObject> subCondition : subConditions) {
            if (!subCondition.matches(metaObject))
                return false;
        }
        return true;
    }

    @Override
    public Class<MetaObject> getExpectedClass() {
        return MetaObject.class;
    }
    
    /**
     * Create a {@link DataObjectCondition} for the given operation parameters.
     * <p>
     * This method extracts the selection condition from the filtered request using
     * {@link #paramPrefix}.</p>
     * <p>
     * In the case that only a one filter is requested, the {@link SelectionCondition}
     * for the single filter is returned directly without further encapsulation.
     * </p>
     * @param parameters the parameters to inspect
     * @return a new condition or {@code null} if the given parameters do not contain any filter fields
     */
    public static SelectionCondition<MetaObject> valueOf(Parametric parameters) {
        List<SelectionCondition<MetaObject>> subConditions = new ArrayList<>();
        for (Map.Entry<String, ? extends Object> parameter : parameters.getParameterMap().entrySet()) {
            // Only keys longer than the prefix with a non-null value count, and the rest of the
            // key is the field name: "FILTER_color" targets field "color". Values that are not
            // SelectionCondition instances, such as raw strings, are skipped silently.
            if (parameter.getKey().startsWith(SelectionCondition.paramPrefix) && parameter.getKey().length() > SelectionCondition.paramPrefix.length() && parameter.getValue() != null) {
                if (parameter.getValue() instanceof SelectionCondition) {
                    subConditions.add(new SingleFieldCondition(parameter.getKey().substring(SelectionCondition.paramPrefix.length()), (SelectionCondition<?>) parameter.getValue()));
                }
            }
        }
        if (subConditions.isEmpty()) {
            // No usable filter parameter gives null rather than an always-true condition.
            return null;
        } else if (subConditions.size() == 1) {
            // A single filter is returned as its SingleFieldCondition, not wrapped.
            return subConditions.get(0);
        } else {
            return new DataObjectCondition(subConditions);
        }
    }
    
}
