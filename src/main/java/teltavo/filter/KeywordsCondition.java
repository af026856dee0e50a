package teltavo.filter;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import velverix.objects.impl.ObjectStringSet;

/**
 * Condition that checks the stored objects to have the given keywords.
 * <p>
 * It can be created using pair {@code <"FILTER_<attribute name>", KeywordsCondition>}.
 * </p>
 */
public class KeywordsCondition implements SelectionCondition<ObjectStringSet> {
    
    /** class id for serialization */
    private static final long serialVersionUID = 3457201L;
    
    /** Separator of synonyms in the serialized format */
    public static final String SYNONYM_SEPARATOR = ":";
    
    /** keywords to find  */
    private final List<String[]> keywords;
    
    /** keywords hashes to find */
    private final List<int[]> keywordHashes;
    
    /**
     * Creates new condition with the given list of keywords (synonyms).
     * @param keywords the list of keywords (synonyms) to find in the matching objects
     * @throws IllegalArgumentException if the object set could not be created from the given strings
     */
    protected KeywordsCondition(List<String[]> keywords) throws IllegalArgumentException {
        // The list is kept by reference; keywordHashes must stay parallel to it.
        this.keywords = keywords;
        // keywordHashes.get(i) holds the hashes of keywords.get(i) at the same positions, which
        // matches relies on.
        this.keywordHashes = new ArrayList<>(keywords.size());
        for (String[] synonymSet : keywords) {
            this.keywordHashes.add(ObjectStringSet.getHashCodes(synonymSet));
        }
    }
    
    @Override
    public Class<ObjectStringSet> getExpectedClass() {
        return ObjectStringSet.class;
    }

    @Override
    public boolean matches(ObjectStringSet object) {
        // A record without a keyword set never matches.
        if (object == null)
            return false;
        // Every synonym set must be found, but one synonym per set is enough. For example,
        // "red:crimson, car" matches a set containing "crimson" and "car" but not one containing
        // only "red".
        for (int i = 0; i < keywords.size(); i++) {
            String[] synonymSet = keywords.get(i);
            int[] hashSet = keywordHashes.get(i);
            boolean found = false;
            // The same index j reads both the hash and the string, so each hash array must be as
            // long as its synonym array.
            for (int j = 0; j < hashSet.length; j++) {
                if (object.containsKeyword(synonymSet[j], hashSet[j])) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // no synonym found
                return false;
            }
        }
        // With no synonym sets, every non-null keyword set matches.
        return true;
    }
    

    /**
     * Returns the {@link KeywordsCondition} for the given string representation.
     * <p>
     * Supported request syntax is the following (without the {@code {FILTERK_} prefix):</p>
     * {@code <synonym1>:<synonym2>:...:<synonymN>, <otherSet1>:...:<otherSetM>}
     * </p>
     * @param stringRepresentation string representation of the requested filter
     * @return the deserialized field or null if the keywords could not be parsed
     */
    public static KeywordsCondition valueOf(String stringRepresentation) {
        try {
            // Only IllegalArgumentException becomes null; other exceptions propagate.
            return new KeywordsCondition(getKeywords(stringRepresentation));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
    
    /**
     * Deserializes keywords from the given string. This method is used to create
     * objects from the external request.
     * @param stringRepresentation string to parse the keywords from
     * @return list of the keywords separated by comma (,) in the given string
     * @throws IllegalArgumentException if there are no keywords in the string
     */
    protected static List<String[]> getKeywords(String stringRepresentation) throws IllegalArgumentException {
        if (stringRepresentation == null || stringRepresentation.equals("")) {
            throw new IllegalArgumentException("empty keyword search string: " + stringRepresentation);
        }

        List<String[]> keywords = new ArrayList<>();
        try {
            String[] listsOfSynonyms = ObjectStringSet.parseStringList(stringRepresentation);
            if (listsOfSynonyms == null || listsOfSynonyms.length == 0) {
                throw new IllegalArgumentException("empty keyword search string: " + stringRepresentation);
            }

            for (String listOfSynonyms : listsOfSynonyms) {
                String[] synonyms = ObjectStringSet.preprocessStrings(ObjectStringSet.parseStringList(listOfSynonyms, KeywordsCondition.SYNONYM_SEPARATOR));
                // Synonym sets that come out empty are dropped, so the result may be empty without
                // an exception.
                if (synonyms.length > 0) {
                    keywords.add(synonyms);
                }
            }
        } catch (EOFException ex) {
            // An EOFException from parsing ends it early and returns the sets gathered so far,
            // possibly none.
            return keywords;
        }
        return keywords;
    }
    
    /**
     * Returns list of keywords for this condition.
     * @return list of keywords (synonyms) to find in the matching objects
     */
    protected List<String[]> getKeywords() {
        return keywords;
    }
    
    /**
     * Returns list of keyword hashes for this condition.
     * @return list of keyword hashes to find in the matching objects
     */
    protected List<int[]> getKeywordHashes() {
        return keywordHashes;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof KeywordsCondition))
            return false;
        KeywordsCondition casted = (KeywordsCondition) obj;
        // Equality compares only the hashes, in order, so the order of sets and synonyms matters
        // and the strings themselves are never compared.
        if (this.keywordHashes.size() != casted.keywordHashes.size()) {
            return false;
        }
        for (int i = 0; i < this.keywordHashes.size(); i++) {
            if (!Arrays.equals(keywordHashes.get(i), casted.keywordHashes.get(i))) {
                return false;
            }
        }
        return true; 
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // deepHashCode hashes the contents of each int[], consistent with the Arrays.equals check
        // in equals.
        hash = 67 * hash + Arrays.deepHashCode(this.keywordHashes.toArray());
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (String[] synonyms : keywords) {
            stringBuilder.append(Arrays.toString(synonyms)).append(", ");
        }
        // This drops the trailing ", ". Math.max keeps the start index at zero when the builder is
        // empty.
        stringBuilder.delete(Math.max(0, stringBuilder.length() - 2), stringBuilder.length());
        return stringBuilder.toString();
    }
}
