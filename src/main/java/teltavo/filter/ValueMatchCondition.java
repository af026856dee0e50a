package teltavo.filter;

import java.util.Objects;

import velverix.objects.impl.ObjectString;

/**
 * Condition for matching string values.
 * <p>
 * It can be created using pair {@code <"FILTER_<attribute name>", ValueMatchCondition>}.
 * If the field does not contain {@link ObjectString}, it matches only when
 * {@link #checkEqual} is {@code false}.
 * </p>
 */
public class ValueMatchCondition implements SelectionCondition<ObjectString> {
    
    /** class id for serialization */
    private static final long serialVersionUID = 3967701L;
            
    /** string value to check equality on */
    public final String valueToCheck;
    /** check if the value equals the string? */
    public final boolean checkEqual;
    
    
    /**
     * Create new record value condition.
     * @param valueToCheck the string value to check
     * @param checkEqual boolean value to check equality/non-equality between
     *   the given value when it should be matched and vice-versa
     */
    public ValueMatchCondition(String valueToCheck, boolean checkEqual) {
        this.valueToCheck = valueToCheck;
        this.checkEqual = checkEqual;
    }

    @Override
    public Class<ObjectString> getExpectedClass() {
        return ObjectString.class;
    }

    @Override
    public boolean matches(ObjectString object) {
        // A missing string field counts as not equal, so it matches only when checkEqual is false.
        if (object == null)
            return !checkEqual;
        // valueToCheck is dereferenced here, so matching requires a non-null value.
        boolean dataEquals = valueToCheck.equals(object.getStringData());
        return checkEqual ? dataEquals : !dataEquals;
    }
    

    /**
     * Returns the string value selection condition for the given string representation.
     * <p>
     * Supported request syntax is the following (without the {@code {FILTERK_} prefix):</p>
     * {@code <stringValueToLookFor> : <optionalCheckEqual>}
     * </p>
     * @param stringRepresentation string representation of the requested filter
     * @return the deserialized filter condition or null if an error is detected while parsing
     */
    public static ValueMatchCondition valueOf(String stringRepresentation) {
        if (stringRepresentation == null || stringRepresentation.isEmpty())
            return null;
        // The value and the flag are split on a colon with any surrounding whitespace: "red :
        // false" gives "red" and false. The value therefore cannot contain a colon, and text after
        // a second colon is ignored.
        String[] splits = stringRepresentation.split("\\s*:\\s*");
        if (splits.length < 2) {
            // Without a flag, the condition checks equality.
            return new ValueMatchCondition(splits[0], true);
        } else {
            // Boolean.parseBoolean makes any text other than "true" (ignoring case) false, which
            // turns this into a not-equal check.
            return new ValueMatchCondition(splits[0], Boolean.parseBoolean(splits[1]));
        }
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 37 * hash + Objects.hashCode(this.valueToCheck);
        hash = 37 * hash + (this.checkEqual ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Comparing classes means a subclass instance is never equal to this one.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ValueMatchCondition other = (ValueMatchCondition) obj;
        if (!Objects.equals(this.valueToCheck, other.valueToCheck)) {
            return false;
        }
        if (this.checkEqual != other.checkEqual) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return valueToCheck + ", " + Boolean.toString(checkEqual);
    }
    
}
