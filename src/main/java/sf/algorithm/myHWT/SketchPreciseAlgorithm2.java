/*
 * Answers k-nearest-neighbour queries over sketches bucketed by their per-block cardinality
 * vectors, and holds static helpers that list every integer vector at a given summed absolute
 * difference from a query vector. insertObjects fills a comparator-ordered TreeMap and prints each
 * bucket's size. knnSearchWithSorting takes keys grouped by level from Tools.sortObjectKeys and
 * empties buckets level by level until the level reaches the k-th answer distance.
 * getAllKeysInDistance builds its set by moving the first coordinate toward the query through
 * iterate, with getUpdatedPoint making each new vector; main uses it to count vectors around
 * {16,16,16,16}.
 */
package sf.algorithm.myHWT;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import velverix.algorithms.Algorithm;
import velverix.algorithms.AlgorithmMethodException;
import velverix.buckets.CapacityFullException;
import velverix.objects.util.RankedAbstractObject;
import velverix.operations.data.BulkInsertOperation;
import velverix.operations.query.KNNQueryOperation;

import sf.objects.impl.Sketch;

public class SketchPreciseAlgorithm2 extends Algorithm {

    /**
     * Keys are per-block cardinality vectors; TreeMap lookups go through the comparator rather
     * than array identity.
     */
    private final Map<int[], List<Sketch>> sketches;

    private final int numberOfBlocks;
    private final int sketchLength;

    public SketchPreciseAlgorithm2(String algorithmName, int numberOfBlocks, int sketchLength) throws IllegalArgumentException {
        super(algorithmName);
        sketches = new TreeMap<>(new Tools.IntArraySameLengthsComparator());
        this.numberOfBlocks = numberOfBlocks;
        this.sketchLength = sketchLength;
        // With integer division, 256 bits in 2 blocks give an estimate of 129^2 = 16,641 buckets.
        Logger.getLogger(SketchPreciseAlgorithm2.class.getName()).log(Level.INFO, "Max number of buckets is approximately {0}", Math.pow((sketchLength / numberOfBlocks) + 1, numberOfBlocks));
    }
    /**
     * Shared total of per-query maximum answer distances; main's local int sum hides it, so main
     * has to reach it as SketchPreciseAlgorithm2.sum.
     */
    static float sum = 0;

    public static void main(String[] args) throws CapacityFullException, InstantiationException, FileNotFoundException {
        // Adds up how many vectors lie at each distance 0 through 12 from {16,16,16,16}, prints
        // the total and ends the JVM.
        int sum = 0;
        for (int i = 0; i < 13; i++) {
            Set<int[]> col = getAllKeysInDistance(i, new int[]{16,  16,  16,  16});
            sum += col.size();
        }
        System.out.println("Pocet: "+sum);
        System.exit(0);
        
        
        int[] blocks = new int[]{2, 4, 8, 16};
        for (int block : blocks) {
            SketchPreciseAlgorithm2.sum = 0;
            try {
                int k = 10;
                String s = "75_25";

                int sketchLength = 256;
                Algorithm alg = new SketchPreciseAlgorithm2("MyAlgorithm", block, sketchLength);

                Iterator dataIt = Tools.getIterator(Sketch.class, "c:\\Data\\2016\\2016_Unbalanced_sketches\\Decaf\\" + s + "\\sketches\\" + sketchLength + "b.data");
                List<Sketch> queries = Tools.getObjects(Sketch.class.getName(), "c:\\Data\\2016\\2016_Unbalanced_sketches\\Decaf\\" + s + "\\sketches\\oriented_for_HWT_per_partes_switched\\queries_" + sketchLength + "b.data", -1);

                BulkInsertOperation insert = new BulkInsertOperation(dataIt);
                alg.executeOperation(insert);

                for (Sketch query : queries) {
                    KNNQueryOperation op = new KNNQueryOperation(query, k);

                    alg.executeOperation(op);
                    Iterator<RankedAbstractObject> answer = op.getAnswer();
                    float max = 0;
                    while (answer.hasNext()) {
                        RankedAbstractObject next = answer.next();
                        float d = next.getDistance();
                        if (d > max) {
                            max = d;
                        }
                    }
                    SketchPreciseAlgorithm2.sum += max;
                }
                System.out.println("Average range: " + (SketchPreciseAlgorithm2.sum / queries.size()));
            } catch (AlgorithmMethodException | NoSuchMethodException ex) {
                Logger.getLogger(SketchPreciseAlgorithm.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void insertObjects(BulkInsertOperation op) {
        Iterator<Sketch> insertedObjects = (Iterator<Sketch>) op.getInsertedObjects().iterator();

        Sketch sketch;
        while (insertedObjects.hasNext()) {
            sketch = insertedObjects.next();

            int[] cardinalitiesInBlocks = sketch.getCardinalitiesInBlocks(numberOfBlocks, sketchLength);

            if (!sketches.containsKey(cardinalitiesInBlocks)) {
                List<Sketch> list = new ArrayList<>();
                sketches.put(cardinalitiesInBlocks, list);
            }
            sketches.get(cardinalitiesInBlocks).add(sketch);
        }
        // Runs after the whole batch is placed and writes each bucket's size to standard error,
        // one line per bucket, in the map's key order.
        for (int[] leaf : sketches.keySet()) {
            System.err.println(sketches.get(leaf).size());
        }
        Logger.getLogger(SketchPreciseAlgorithm2.class.getName()).log(Level.INFO, "Objects inserted. Currently are occupied {0} buckets", sketches.size());
        op.endOperation();
    }

    /**
     * Levels are read in increasing order, and the loop ends only when the level reaches the k-th
     * answer distance or passes sketchLength; counter counts objects passed to addToAnswer.
     */
    public KNNQueryOperation knnSearchWithSorting(KNNQueryOperation op) {
        int counter = 0;
        Sketch querySketch = (Sketch) op.getQueryObject();
        int[] queryCards = querySketch.getCardinalitiesInBlocks(numberOfBlocks, sketchLength);
        float answerDistance = Float.MAX_VALUE;

        
        SortedMap<Integer, List<int[]>> lowerBoundedKeys = Tools.sortObjectKeys(sketches, queryCards);
        for (int minimalDistanceOfCurList = 0; minimalDistanceOfCurList < answerDistance && minimalDistanceOfCurList <= sketchLength; minimalDistanceOfCurList++) {
            List<int[]> keys = lowerBoundedKeys.get(minimalDistanceOfCurList);
            if (keys == null) {//key may not exist in the sorted map
                continue;
            }
            for (int[] key : keys) {
                // Rechecked per key because answerDistance can fall while earlier keys of the same
                // level are added; it stays at Float.MAX_VALUE until the answer is full.
                if (minimalDistanceOfCurList < answerDistance) {
                    List<Sketch> sublist = sketches.get(key);
                    for (Sketch dataObject : sublist) {
                        op.addToAnswer(dataObject);
                        counter++;
                    }
                    if (op.isAnswerFull()) {
                        answerDistance = op.getAnswerDistance();
                    }
                }
            }
        }
        op.endOperation();
        // Prints 100 minus objects examined divided by 10000; for example, 12,000 objects give
        // 98.8.
        System.out.println(100 - counter / 10000f);
        return op;
    }

    /**
     * Returns the keys whose summed absolute difference equals distOfList exactly, scanning the
     * whole key set on each call.
     */
    @Deprecated
    private Set<int[]> getKeysInDistanceBySeqScan(int distOfList, int[] queryCards) {
        Set<int[]> ret = new HashSet<>();
        Set<int[]> keySet = sketches.keySet();
        for (int[] key : keySet) {
            int sum = 0;
            for (int i = 0; i < key.length; i++) {//count the lower bound on metric distance between <key> bucket and query object
                sum += Math.abs(key[i] - queryCards[i]);
            }
            if (sum == distOfList) {
                ret.add(key);
            }
        }
        return ret;
    }

    /**
     * Builds the set of integer vectors whose summed absolute difference from queryCards equals
     * dist, without reading the stored buckets. The first pass starts at queryCards with the first
     * coordinate lowered by dist and raises that coordinate one step at a time up to its query
     * value. The second pass starts with it raised by dist and lowers it to one above the query
     * value. Each step moves one other coordinate one unit away from the query, so the total
     * difference is kept.
     */
    @Deprecated
    public static  Set<int[]> getAllKeysInDistance(int dist, int[] queryCards) {

        // Comparing contents lexicographically means a vector that iterate reaches by more than
        // one path is kept only once.
        Set<int[]> ret = new TreeSet<>(new Comparator<int[]>() {

            @Override
            public int compare(int[] o1, int[] o2) {
                for (int i = 0; i < o1.length; i++) {
                    if (o1[i] != o2[i]) {
                        return Integer.compare(o1[i], o2[i]);
                    }
                }
                return 0;
            }
        });
        
        //first compute ordered traversing in positive numbers
        int[] startVector = new int[queryCards.length];
        startVector[0] = queryCards[0] - dist;
        System.arraycopy(queryCards, 1, startVector, 1, startVector.length-1);
        
        Collection<int[]> batch = new HashSet<>();
        ret.add(startVector);
        batch.add(startVector);
        int curZeroAxis = startVector[0];
        // Each round passes the previous batch to iterate, and curZeroAxis follows that batch's
        // first coordinate; an empty batch means the first coordinate has reached its limit.
        while (true) {
            batch = iterate(curZeroAxis, batch, queryCards[0], 1, queryCards);
            if (batch.isEmpty()) {
                break;
            }
            ret.addAll(batch);
            curZeroAxis++;
            
        }
        // With dist 0, the second pass would start at queryCards itself, which is already in ret.
        if(dist == 0)//dist is 0 so the list of keys is complete
            return ret;
        //now compute ordered traversing in negative numbers
        startVector = new int[queryCards.length];
        // Example, queryCards {16,16} and dist 1: the first pass yields {15,16}, then {16,17} and
        // {16,15}; the second pass starts at {17,16}, and iterate returns nothing at once, giving
        // 4 vectors.
        startVector[0] = queryCards[0] + dist;
        System.arraycopy(queryCards, 1, startVector, 1, startVector.length-1);
        ret.add(startVector);
        batch.clear();
        batch.add(startVector);
        curZeroAxis = startVector[0];
        while (true) {
            batch = iterate(curZeroAxis, batch, queryCards[0], -1, queryCards);
            if (batch.isEmpty()) {
                break;
            }
            ret.addAll(batch);
            curZeroAxis--;   
        }
        System.out.println(dist+";"+ret.size());
        return ret;
    }

    /**
     * Moves the first coordinate one step by incr. For each point and each later coordinate, it
     * makes a vector with that coordinate one unit farther from queryCards, in both directions
     * when it equals the query value. Batches can hold duplicates, which the caller's TreeSet
     * removes.
     */
    private static Collection<int[]> iterate(int curZeroAxis, Collection<int[]> batch, int limitForZeroAxis, int incr, int[] queryCards) {
        Collection<int[]> ret = new ArrayList<>();
        curZeroAxis += incr;
        // Upward passes stop once the new first coordinate passes the limit, and downward passes
        // stop once it reaches it, so a first coordinate equal to the query's comes only from the
        // upward pass and the two passes never overlap.
        if ((curZeroAxis > limitForZeroAxis) && (incr == 1) || (curZeroAxis <= limitForZeroAxis) && (incr == -1)) {
            return ret;
        }
        for (int[] point : batch) {
            //1. extend point by adding or subtracting 1
            for (int i = 1; i < point.length; i++) {
                if (point[i] >= queryCards[i]) {
                    int[] add = getUpdatedPoint(point, curZeroAxis, i, 1);
                    ret.add(add);
                }
                if (point[i] <= queryCards[i]) {
                    int[] add = getUpdatedPoint(point, curZeroAxis, i, -1);
                    ret.add(add);
                }
            }
        }
        return ret;
    }

    /**
     * Copies the point so that vectors already in a batch or in the result are not altered, then
     * sets the first coordinate and shifts coordinate idx by inc.
     */
    private static int[] getUpdatedPoint(int[] point, int curZeroAxis, int idx, int inc) {
        int[] ret = new int[point.length];
        System.arraycopy(point, 0, ret, 0, point.length);
        ret[0] = curZeroAxis;
        ret[idx] += inc;
        return ret;
    }
}
