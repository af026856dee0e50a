/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.objects.impl;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;
import velverix.objects.LocalAbstractObject;

/**
 * A set of keywords, kept as {@link #preprocessStrings} leaves them. Plainest working form: the distance is the
 * Jaccard distance of the two sets. Data line = the keywords separated by commas.
 */
public class ObjectStringSet extends LocalAbstractObject {
    private static final long serialVersionUID = 1L;

    private final Set<String> keywords;

    public ObjectStringSet(String... keywords) {
        this.keywords = new HashSet<>(Arrays.asList(preprocessStrings(keywords)));
    }

    public ObjectStringSet(BufferedReader stream) throws IOException {
        this.keywords = new HashSet<>(Arrays.asList(preprocessStrings(parseStringList(readObjectComments(stream)))));
    }

    /** Whether the set holds the keyword; keywordHash is its String hash code, as {@link #getHashCodes} gives it. */
    public boolean containsKeyword(String keyword, int keywordHash) {
        return keyword.hashCode() == keywordHash && keywords.contains(keyword);
    }

    public static int[] getHashCodes(String[] strings) {
        int[] ret = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            ret[i] = strings[i].hashCode();
        }
        return ret;
    }

    public static String[] parseStringList(String string) throws EOFException {
        return parseStringList(string, ",");
    }

    /**
     * Splits the string at the separator.
     * @throws EOFException if there is no string (the end of a stream)
     */
    public static String[] parseStringList(String string, String separator) throws EOFException {
        if (string == null) {
            throw new EOFException("no string list to parse");
        }
        return string.split(Pattern.quote(separator));
    }

    /** Trimmed, lower-case, without empty strings. */
    public static String[] preprocessStrings(String[] strings) {
        return Arrays.stream(strings).map(s -> s.trim().toLowerCase()).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    @Override
    protected float getDistanceImpl(LocalAbstractObject obj, float distThreshold) {
        Set<String> other = ((ObjectStringSet) obj).keywords;
        Set<String> union = new HashSet<>(keywords);
        union.addAll(other);
        if (union.isEmpty()) {
            return 0f;
        }
        long common = keywords.stream().filter(other::contains).count();
        return 1f - (float) common / union.size();
    }

    @Override
    protected void writeData(OutputStream stream) throws IOException {
        stream.write((String.join(",", keywords) + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
