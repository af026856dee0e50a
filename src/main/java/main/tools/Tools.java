package main.tools;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

import velverix.objects.AbstractObject;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.AbstractObjectList;
import velverix.objects.util.RankedAbstractObject;
import velverix.objects.util.StreamGenericAbstractObjectIterator;
import velverix.operations.RankingQueryOperation;
import velverix.operations.RankingSingleQueryOperation;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;
import sf.pivotAnalyzer.threads.PivotCoupleAnalyzer;
import sf.pivotAnalyzer.uncorrelatedSelectorImpl.HeuristicCorrelationSubsetSearch;

/**
 * Helpers shared by the tools: reading and writing objects, printing results and CSV files, and sketch utilities.
 */
public class Tools {

    //region Objects I/O
    public static <T extends LocalAbstractObject> AbstractObjectList<T> getObjects(String className, String path) {
        // A negative count reads every object in the file.
        return getObjects(className, path, -1);
    }

    /**
     * Reads at most {@code count} objects (all if negative) of the given class from the file.
     */
    public static <T extends LocalAbstractObject> AbstractObjectList<T> getObjects(String className, String path, int count) {
        StreamGenericAbstractObjectIterator<T> it = getIterator(className, path);
        // When the iterator could not be opened (the failure is already logged), this returns an
        // empty list, so an unknown class or a missing file looks like an empty file.
        return it == null ? new AbstractObjectList<>() : new AbstractObjectList<>(it, count);
    }

    public static <T extends LocalAbstractObject> StreamGenericAbstractObjectIterator<T> getIterator(String className, String path) {
        try {
            // Returns null when the class is unknown; callers must check for it.
            return openIterator(Class.forName(className), path);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public static <T extends LocalAbstractObject> StreamGenericAbstractObjectIterator<T> getIterator(Class<? extends T> clazz, String path) {
        return openIterator(clazz, path);
    }

    /**
     * Both errors from opening the stream are logged and turned into null rather than thrown.
     */
    private static <T extends LocalAbstractObject> StreamGenericAbstractObjectIterator<T> openIterator(Class<?> clazz, String path) {
        try {
            return new StreamGenericAbstractObjectIterator<>(clazz, path);
        } catch (IllegalArgumentException | IOException ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Reads at most {@code count} objects (all if negative) into a mutable map locator → object.
     */
    public static Map<String, LocalAbstractObject> getObjectsAsLocatorMap(String className, String path, int count) {
        Map<String, LocalAbstractObject> ret = new HashMap<>();
        // A repeated locator keeps the object read last.
        for (LocalAbstractObject o : Tools.<LocalAbstractObject>getObjects(className, path, count)) {
            ret.put(o.getLocatorURI(), o);
        }
        return ret;
    }

    /**
     * Returns the first object with the given locator in the file, or null.
     */
    public static LocalAbstractObject getObject(String path, String locator, String className) {
        Iterator<LocalAbstractObject> it = getIterator(className, path);
        // A null iterator, from an unknown class or an unreadable file, gives the same null as
        // "not found".
        while (it != null && it.hasNext()) {
            LocalAbstractObject o = it.next();
            // Objects with a null locator never match, but the locator argument itself must not be
            // null.
            if (locator.equals(o.getLocatorURI())) {
                return o;
            }
        }
        return null;
    }

    /**
     * Writes the objects in their text form (read back by {@link #getObjects}).
     */
    public static void save(Iterator<? extends AbstractObject> it, String path) throws IOException {
        // The file is truncated first. Each object must be a LocalAbstractObject; otherwise the
        // cast throws after the earlier objects are already written.
        try (OutputStream os = new FileOutputStream(path)) {
            while (it.hasNext()) {
                ((LocalAbstractObject) it.next()).write(os);
            }
        }
    }
    //endregion

    //region Printing
    public static void printAnswer(RankingQueryOperation op, PrintStream out) {
        printAnswer(op, out, true, true);
    }

    /**
     * Prints the answer in the form {@link KNNResultFileParser} reads: {@code query=<locator>}, then the line
     * {@code d1: loc1, d2: loc2, ...} (without printDistances only the locators).
     *
     * @param printParameters also print the operation's parameters, one {@code name: value} line each
     * @param printDistances print the distances before the locators
     */
    public static void printAnswer(RankingQueryOperation op, PrintStream out, boolean printParameters, boolean printDistances) {
        // Operations without a single query object print "query=null".
        Object query = op instanceof RankingSingleQueryOperation ? ((RankingSingleQueryOperation) op).getQueryObject().getLocatorURI() : null;
        out.println("query=" + query);
        if (printParameters) {
            for (Map.Entry<String, ? extends Serializable> e : op.getParameterMap().entrySet()) {
                out.println(e.getKey() + ": " + e.getValue());
            }
        }
        StringBuilder sb = new StringBuilder();
        Iterator<RankedAbstractObject> it = op.getAnswer();
        while (it.hasNext()) {
            RankedAbstractObject rao = it.next();
            // Every entry except the first gets a separator in front; the first is recognized by
            // the builder still being empty.
            sb.append(sb.length() == 0 ? "" : ", ");
            if (printDistances) {
                sb.append(rao.getDistance()).append(": ");
            }
            sb.append(rao.getObject().getLocatorURI());
        }
        // An empty answer writes no answer line, only the query line and the parameters.
        if (sb.length() > 0) {
            out.println(sb);
        }
    }

    /**
     * Prints the pivot pairs with their values as lines {@code loc0;loc1;value}.
     */
    public static void print(Map<LocalAbstractObject[], Float> map, File file) {
        // The file is created or truncated. If it cannot be opened, the error is only logged and
        // nothing is written.
        try (PrintStream ps = new PrintStream(file)) {
            print(map, ps);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Prints the pivot pairs with their values as lines {@code loc0;loc1;value}, to System.out if os is null.
     */
    public static void print(Map<LocalAbstractObject[], Float> map, OutputStream os) {
        // The stream is flushed but never closed, so the caller's stream stays open.
        PrintStream ps = os == null ? System.out : os instanceof PrintStream ? (PrintStream) os : new PrintStream(os);
        for (Map.Entry<LocalAbstractObject[], Float> e : map.entrySet()) {
            // Array keys compare by identity, so two arrays holding the same pair are separate
            // entries. Each locator ends with ";", so a pair gives loc0;loc1;value.
            for (LocalAbstractObject o : e.getKey()) {
                ps.print(o.getLocatorURI() + ";");
            }
            ps.println(e.getValue());
        }
        ps.flush();
    }

    /**
     * Prints consecutive pivots as pairs, lines {@code loc(2i);loc(2i+1)}.
     */
    public static void printAsPairs(LocalAbstractObject[] pivots, PrintStream out) {
        // With an odd length the last element has no partner and is skipped; for example 5 pivots
        // give the pairs (0,1) and (2,3).
        for (int i = 0; i + 1 < pivots.length; i += 2) {
            out.println(pivots[i].getLocatorURI() + ";" + pivots[i + 1].getLocatorURI());
        }
    }

    public static void printAsPairs(int[] indexes, PrintStream out) {
        for (int i = 0; i + 1 < indexes.length; i += 2) {
            out.println(indexes[i] + ";" + indexes[i + 1]);
        }
    }

    public static void printArray(int[] array, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            // No separator after the last element and no newline.
            sb.append(i == 0 ? "" : separator).append(array[i]);
        }
        System.out.print(sb);
    }

    public static void printArray(float[] array, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            sb.append(i == 0 ? "" : separator).append(array[i]);
        }
        System.out.print(sb);
    }

    /**
     * Prints one {@code key;value} line per entry.
     */
    public static void printMap(Map<?, ?> map) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            System.out.println(e.getKey() + ";" + e.getValue());
        }
    }

    /**
     * Prints each element followed by {@code ;} to System.err, where its caller writes its CSV.
     */
    public static void printCollection(Collection<?> collection) {
        for (Object o : collection) {
            // The last element is also followed by ";", and no newline is printed.
            System.err.print(o + ";");
        }
    }
    //endregion

    //region CSV
    /**
     * @return column 0 and column 1 of the lines with exactly two {@code ;}-separated fields
     */
    public static List<String>[] parseCsvKeysValues(String path) {
        return parseCsvColumns(path, 2);
    }

    /**
     * @return the three columns of the lines with exactly three {@code ;}-separated fields
     */
    public static List<String>[] parseCsvTriplets(String path) {
        return parseCsvColumns(path, 3);
    }

    @SuppressWarnings("unchecked")
    private static List<String>[] parseCsvColumns(String path, int columns) {
        // Java cannot create generic arrays, hence the raw array and the unchecked warning.
        List<String>[] ret = new List[columns];
        for (int i = 0; i < columns; i++) {
            ret[i] = new ArrayList<>();
        }
        for (String[] split : readCsv(path)) {
            // Lines with any other number of fields are skipped silently.
            if (split.length == columns) {
                for (int i = 0; i < columns; i++) {
                    ret[i].add(split[i].trim());
                }
            }
        }
        return ret;
    }

    /**
     * Lines {@code key;value} into a sorted map.
     */
    public static SortedMap<String, String> parseCsvMapStrings(String path) {
        SortedMap<String, String> ret = new TreeMap<>();
        for (String[] split : readCsv(path)) {
            // Fields after the second are ignored. For a repeated key, the line read last wins.
            if (split.length >= 2) {
                ret.put(split[0].trim(), split[1].trim());
            }
        }
        return ret;
    }

    private static List<String[]> readCsv(String path) {
        List<String[]> ret = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new FileReader(path))) {
            for (String line = br.readLine(); line != null; line = br.readLine()) {
                // split drops trailing empty fields, so "a;b;" has two fields, "a;;" has one and
                // "a;;b" has three.
                ret.add(line.split(";"));
            }
        } catch (IOException ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        }
        return ret;
    }
    //endregion

    //region Numbers
    /**
     * Rounds the value to a multiple of the interval: down if floor, else to the nearest.
     */
    public static float round(float value, double interval, boolean floor) {
        // For example, value 7 and interval 2 give 3.5 multiples: 6 with floor, 8 without.
        // Math.round rounds halves up, so -7 gives -6 without floor and -8 with it.
        double multiples = value / interval;
        return (float) ((floor ? Math.floor(multiples) : Math.round(multiples)) * interval);
    }

    public static List<Integer> transformStringsToIntegers(List<String> strings) {
        // Null in gives null out. A non-integer string throws NumberFormatException.
        if (strings == null) {
            return null;
        }
        List<Integer> ret = new ArrayList<>(strings.size());
        for (String s : strings) {
            ret.add(Integer.parseInt(s.trim()));
        }
        return ret;
    }

    public static double[] floatsToDoubles(List<Float> floats) {
        double[] ret = new double[floats.size()];
        for (int i = 0; i < ret.length; i++) {
            // A null element throws NullPointerException on unboxing.
            ret[i] = floats.get(i);
        }
        return ret;
    }

    /**
     * Linear interpolation of y at x between the points (ascending in x), clamped to the end values outside them.
     */
    public static float interpolatePoints(List<Point2D.Float> points, float x) {
        // The list must be non-empty and ascending in x.
        Point2D.Float first = points.get(0);
        // For example, the points (0,0) and (10,5) with x = 4 give 0 + 5 * 4 / 10 = 2.
        if (x <= first.x) {
            return first.y;
        }
        for (int i = 1; i < points.size(); i++) {
            Point2D.Float a = points.get(i - 1);
            Point2D.Float b = points.get(i);
            // Here x > a.x, because the previous test failed. So a segment whose ends share an x
            // value is skipped, and the division never has a zero divisor.
            if (x <= b.x) {
                return a.y + (b.y - a.y) * (x - a.x) / (b.x - a.x);
            }
        }
        return points.get(points.size() - 1).y;
    }

    public static double pearsonCorrelationCoefficient(double[] a, double[] b) {
        // The arrays must have the same length of at least two, otherwise Commons Math throws.
        return new PearsonsCorrelation().correlation(a, b);
    }

    /**
     * Parses a list of integers separated by commas or white space.
     */
    public static int[] stringToIntArray(String s) {
        // Trimming first keeps split from producing an empty leading token. For example, "1, 2  3"
        // gives [1, 2, 3], and a blank string gives an empty array.
        String trimmed = s.trim();
        if (trimmed.isEmpty()) {
            return new int[0];
        }
        // A leading comma still produces an empty token, which throws NumberFormatException.
        String[] split = trimmed.split("[,\\s]+");
        int[] ret = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            ret[i] = Integer.parseInt(split[i]);
        }
        return ret;
    }
    //endregion

    //region Sketches
    /**
     * Pearson correlations of all pairs of bit positions over the sketches (diagonal 1).
     */
    public static float[][] evaluateCorrelationMatrix(List<Sketch> sketches) {
        List<Sketch> inverted = ObjectToSketchTransformator.tranformSketchesToInvertedSketches(sketches);
        return new HeuristicCorrelationSubsetSearch(inverted, sketches.size(), 0f).getSketchesCorrelations(false, false);
    }

    public static float[][] copyMatrix(float[][] matrix) {
        float[][] ret = new float[matrix.length][];
        for (int i = 0; i < matrix.length; i++) {
            // Each row is cloned, so changes to the copy leave the original untouched. Rows of
            // different lengths are kept as they are.
            ret[i] = matrix[i].clone();
        }
        return ret;
    }

    /**
     * Returns a new sketch with the same locator: the bits of {@code toSwitch} flipped, then, if the permutation is given,
     * old bit i moved to position {@code permutation[i]}.
     */
    public static Sketch orientSketch(Sketch sketch, BitSet toSwitch, int[] permutation) {
        // Bits are flipped before permuting, so the permutation indexes refer to the flipped
        // sketch.
        BitSet xored = sketch.getNewXoredBitSet(toSwitch);
        if (permutation == null) {
            return new Sketch(sketch.getLocatorURI(), xored);
        }
        // The length is only a size hint. Every set bit i needs i < permutation.length, or the
        // lookup throws. Two bits mapped to one position merge into one.
        BitSet permuted = new BitSet(permutation.length);
        for (int i = xored.nextSetBit(0); i >= 0; i = xored.nextSetBit(i + 1)) {
            permuted.set(permutation[i]);
        }
        return new Sketch(sketch.getLocatorURI(), permuted);
    }

    public static void orientSketches(String inPath, String outPath, BitSet toSwitch) throws FileNotFoundException {
        orientSketches(inPath, outPath, toSwitch, null);
    }

    /**
     * Orients (and permutes) every sketch of the input file and writes them to the output file.
     * All sketches are read before the output is opened, so both may be the same file.
     */
    public static void orientSketches(String inPath, String outPath, BitSet toSwitch, int[] permutation) throws FileNotFoundException {
        // If the input cannot be read, this list is empty and the output file is still truncated
        // to empty.
        List<Sketch> sketches = getObjects(Sketch.class.getName(), inPath);
        try (OutputStream os = new FileOutputStream(outPath)) {
            for (Sketch sketch : sketches) {
                orientSketch(sketch, toSwitch, permutation).write(os);
            }
        } catch (FileNotFoundException ex) {
            throw ex;
        } catch (IOException ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Groups the keys by their L1 distance to the query (a lower bound on the Hamming distance from block cardinalities).
     */
    public static SortedMap<Integer, List<int[]>> sortObjectKeys(Map<int[], ?> map, int[] query) {
        SortedMap<Integer, List<int[]>> ret = new TreeMap<>();
        for (int[] key : map.keySet()) {
            int sum = 0;
            // The query must be at least as long as every key. For example, key {3,1} and query
            // {2,2} give 1 + 1 = 2.
            for (int i = 0; i < key.length; i++) {
                sum += Math.abs(key[i] - query[i]);
            }
            ret.computeIfAbsent(sum, s -> new ArrayList<>()).add(key);
        }
        return ret;
    }

    public static class IntArraySameLengthsComparator extends PivotCoupleAnalyzer.IntArraySameLengthComparator implements Serializable {

        private static final long serialVersionUID = 1L;
    }

    /**
     * Orders map entries by their values, ascending.
     */
    public static class MapByValueComparator<K, V extends Comparable<? super V>> implements Comparator<Map.Entry<K, V>> {

        @Override
        public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
            // Null values throw NullPointerException.
            return o1.getValue().compareTo(o2.getValue());
        }
    }
    //endregion
}
