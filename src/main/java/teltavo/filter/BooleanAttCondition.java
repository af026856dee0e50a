package teltavo.filter;

import velverix.objects.impl.ObjectBooleanAttribute;

/**
 * Condition that checks the value of the stored boolean attribute
 * <p>
 * It can be created using pair {@code <"FILTER_<attribute name>", BooleanAttCondition>}.
 * If the field does not contain {@link ObjectBooleanAttribute} then the
 * {@link #defaultAttributeValue} is used instead.
 * </p>
 */
public class BooleanAttCondition implements SelectionCondition<ObjectBooleanAttribute> {
    
    /** class id for serialization */
    private static final long serialVersionUID = 3467201L;
            
    /** Boolean value for matching (if the record's attribute has this value then it matches) */
    public final boolean conditionValueToCheck;
    /** Default value to use if the record does not contain {@link ObjectBooleanAttribute} */
    public final boolean defaultAttributeValue;
    
    
    /**
     * Creates new Boolean condition for matching the records
     *
     * @param conditionValueToCheck Boolean value for matching
     *          (if the record's attribute has this value then it matches)
     * @param defaultAttributeValue Default value to use if the record does not
     *          contain {@link ObjectBooleanAttribute}
     */
    public BooleanAttCondition(boolean conditionValueToCheck, boolean defaultAttributeValue) {
        this.conditionValueToCheck = conditionValueToCheck;
        this.defaultAttributeValue = defaultAttributeValue;
    }

    @Override
    public Class<ObjectBooleanAttribute> getExpectedClass() {
        return ObjectBooleanAttribute.class;
    }

    @Override
    public boolean matches(ObjectBooleanAttribute object) {
        // A missing attribute is judged by the default value, so (true, true) matches records
        // without the attribute while (true, false) rejects them.
        if (object == null)
            return conditionValueToCheck == defaultAttributeValue;
        else
            return conditionValueToCheck == object.getAttributeValue();
    }
    

    /**
     * Returns the Boolean selection condition for the given string representation.
     * <p>
     * Supported request syntax is the following (without the {@code {FILTERK_} prefix):</p>
     * {@code <booleanValue>, <optionalDefault>}
     * </p>
     * @param stringRepresentation string representation of the requested filter
     * @return the deserialized filter condition or null if an error is detected while parsing
     */
    public static BooleanAttCondition valueOf(String stringRepresentation) {
        if (stringRepresentation == null || stringRepresentation.isEmpty())
            return null;
        // Fields are split on commas with any surrounding whitespace, so "true , false" gives
        // ["true", "false"]. Only null or empty input yields null.
        String[] splits = stringRepresentation.split("\\s*,\\s*");
        if (splits.length < 2) {
            // With a single field the default is false, so "true" matches only records holding the
            // attribute set to true.
            return new BooleanAttCondition(Boolean.valueOf(splits[0]), false);
        } else {
            // Boolean.valueOf turns any text other than "true" (ignoring case) into false, so a
            // misspelled value parses silently as false. Fields after the second are ignored.
            return new BooleanAttCondition(Boolean.valueOf(splits[0]), Boolean.valueOf(splits[1]));
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BooleanAttCondition))
            return false;
        BooleanAttCondition casted = (BooleanAttCondition) obj;
        return casted.conditionValueToCheck == this.conditionValueToCheck &&
                casted.defaultAttributeValue == this.defaultAttributeValue;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Both fields feed the hash, matching the two fields compared in equals.
        hash = 29 * hash + (this.conditionValueToCheck ? 1 : 0);
        hash = 29 * hash + (this.defaultAttributeValue ? 1 : 0);
        return hash;
    }

    @Override
    public String toString() {
        return new StringBuilder(Boolean.toString(conditionValueToCheck)).append(", ").append(Boolean.toString(defaultAttributeValue)).toString();
    }
}
