/*
 * Answers approximate k-nearest-neighbour queries over sketches grouped into buckets. Each bucket
 * is keyed by the per-block cardinality vector that a sketch reports for the configured block
 * count and sketch length. insertObjects fills the shared bucket map. knnSearch ranks every bucket
 * key by its summed absolute difference from the query's vector, then empties buckets into the
 * answer level by level, starting from the smallest difference. The search stops when the level
 * reaches the current k-th answer distance, or when the integer sum of answer distances stays
 * unchanged across several levels, so results can be approximate. Per-query figures are gathered
 * in static fields that main prints after a batch run.
 */
package sf.algorithm.myHWT;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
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

public class SketchApproxAlgorithm extends Algorithm {
    

    /**
     * Buckets keyed by cardinality vectors; the TreeMap finds keys through its comparator, not
     * array identity, so a freshly computed array can reach an existing bucket.
     */
    private final Map<int[], List<Sketch>> sketches;
    
    /**
     * Both values are passed to every getCardinalitiesInBlocks call, so data keys and query
     * vectors are built the same way.
     */
    private final int numberOfBlocks;
    private final int sketchLength;
    
    public SketchApproxAlgorithm(String algorithmName, int numberOfBlocks, int sketchLength) throws IllegalArgumentException {
        super(algorithmName);
        sketches = new TreeMap<>(new Tools.IntArraySameLengthsComparator());
        this.numberOfBlocks = numberOfBlocks;
        this.sketchLength = sketchLength;
        // The estimate raises (sketchLength/numberOfBlocks + 1), with integer division, to the
        // number of blocks: 256 bits in 4 blocks give 65^4 = 17,850,625, and 205 bits in one block
        // give 206.
        Logger.getLogger(SketchApproxAlgorithm.class.getName()).log(Level.INFO, "Max number of buckets is approximately {0}", Math.pow((sketchLength/numberOfBlocks)+1, numberOfBlocks));
    }

    /**
     * Batch run: bulk-loads sketches from a file, runs a 10-NN query for each query sketch, then
     * prints each value in savedDistanceComputations and the total in sumAnswerDists.
     */
    public static void main(String[] args) throws CapacityFullException, InstantiationException {
        try {
            int sketchLength = 205;
            
            Algorithm alg = new SketchApproxAlgorithm("MyAlgorithm", 1, sketchLength);
            
            Iterator dataIt = Tools.getIterator(Sketch.class, "c:\\Data\\2016_orientedSketches\\DeCAF_Profiset\\1M_"+sketchLength+"_bits.txt");
            List<Sketch> queries = Tools.getObjects(Sketch.class.getName(), "c:\\Data\\2016_orientedSketches\\DeCAF_Profiset\\Queries-1000_"+sketchLength+"_bits.txt", -1);
            
            BulkInsertOperation insert = new BulkInsertOperation(dataIt);
            alg.executeOperation(insert);
            
            int k = 10;
            
            for (Sketch query : queries) {
                KNNQueryOperation op = new KNNQueryOperation(query, k);

                alg.executeOperation(op);
            }
            System.out.println("Saved: ");
            for (Float saved : savedDistanceComputations) {
                System.out.println(saved);
            }
            
            System.out.println("\n"+sumAnswerDists);
            
        } catch (AlgorithmMethodException | NoSuchMethodException ex) {
            Logger.getLogger(SketchApproxAlgorithm.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    
    public void insertObjects(BulkInsertOperation op) {
        Iterator<Sketch> insertedObjects = (Iterator<Sketch>) op.getInsertedObjects().iterator();

        Sketch sketch;
        while (insertedObjects.hasNext()) {
            sketch = insertedObjects.next();
            
            // Equal vectors share one bucket; the containsKey/put pair creates the bucket the
            // first time a vector appears, and later sketches append in insertion order.
            int[] cardinalitiesInBlocks = sketch.getCardinalitiesInBlocks(numberOfBlocks, sketchLength);
            
            if (!sketches.containsKey(cardinalitiesInBlocks)) {
                List<Sketch> list = new ArrayList<>();
                sketches.put(cardinalitiesInBlocks, list);
            }
            sketches.get(cardinalitiesInBlocks).add(sketch);
        }
        Logger.getLogger(SketchApproxAlgorithm.class.getName()).log(Level.INFO, "Objects inserted. Currently are occupied {0} buckets", sketches.size());
        op.endOperation();
    }

    /**
     * Number of consecutive repeats of the answer-distance sum that knnSearch accepts before it
     * stops.
     */
    public static final int THRESHOLD_NO_CHANGE = 2;
    
    /**
     * Static, so values from every instance and every query pile up here: one entry per knnSearch
     * call.
     */
    private static final List<Float> savedDistanceComputations = new ArrayList<>();
    /**
     * Static running total of each query's last answer-distance sum.
     */
    private static int sumAnswerDists = 0;
    
    /**
     * Reads the buckets with the closest cardinality vectors first; counter records how many
     * objects were handed to addToAnswer.
     */
    public KNNQueryOperation knnSearch(KNNQueryOperation op) {
        int counter = 0;
        Sketch querySketch = (Sketch) op.getQueryObject();

        int[] queryCards = querySketch.getCardinalitiesInBlocks(numberOfBlocks, sketchLength);

        // Example with two blocks: query vector {4,2} files key {3,5} under 1+3 = 4 and key {4,2}
        // under 0.
        Map<Integer, List<int[]>> lowerBoundedKeys = sortObjectKeys(queryCards);
        float answerDistance = Float.MAX_VALUE;
        
        int lastSumOfAnswers = Integer.MAX_VALUE;
        int noChange = 0;
        
        // Levels rise from 0; a level equal to or beyond the current k-th distance is never
        // entered, and sketchLength caps the loop while the answer is not yet full.
        for (int minimalDistanceOfCurList = 0; minimalDistanceOfCurList < answerDistance && minimalDistanceOfCurList <= sketchLength; minimalDistanceOfCurList++) {
            List<int[]> keys = lowerBoundedKeys.get(minimalDistanceOfCurList);
            if (keys == null || keys.isEmpty()) {
                continue;
            }
            for (int[] key : keys) {
                // Rechecked per key because answerDistance can shrink while earlier keys of the
                // same level are being added.
                if (minimalDistanceOfCurList < answerDistance) {
                    if (sketches.containsKey(key)) {
                        List<Sketch> sublist = sketches.get(key);
                        for (Sketch dataObject : sublist) {
                            op.addToAnswer(dataObject);
                            counter++;
                        }
                    }
                }
                // answerDistance stays at Float.MAX_VALUE until the answer is full, so early
                // levels are never cut short.
                if (op.isAnswerFull()) {
                    answerDistance = op.getAnswerDistance();
                }
            }
            
            // The repeat check starts only once the answer is full, and only levels that have at
            // least one key reach it.
            if (op.isAnswerFull()) {
                Iterator<RankedAbstractObject> answer = op.getAnswer();
                
                int sum = 0;
                while (answer.hasNext()) {
                    // Each distance is truncated to int before summing, so a change smaller than 1
                    // may leave the sum, and thus the counter, unchanged.
                    sum += (int) answer.next().getDistance();
                }
                // stop once the answer has stayed the same for THRESHOLD_NO_CHANGE rounds
                if (sum == lastSumOfAnswers) {
                    // Example: sums 40, 40, 40 on three successive levels give noChange 1 then 2,
                    // which ends the search; 40, 40, 38 resets it to 0.
                    noChange++;
                    if (noChange == THRESHOLD_NO_CHANGE) {
                        break;
                    }
                } else {
                    noChange = 0;
                }
                lastSumOfAnswers = sum;
            }
        }
        op.endOperation();
        // Example: 25,000 objects examined record 100 - 2.5 = 97.5.
        savedDistanceComputations.add(100 - counter / 10000f);
        sumAnswerDists += lastSumOfAnswers;
        return op;
    }

    /**
     * Computes each key's summed absolute difference from the query in a single pass over the key
     * set and groups keys under it; knnSearch then reads the groups by exact level number.
     */
    private Map<Integer, List<int[]>> sortObjectKeys(int[] queryCards) {
        Map<Integer, List<int[]>> ret = new TreeMap<>();
        Set<int[]> keySet = sketches.keySet();
        for (int[] key : keySet) {
            int sum = 0;
            for (int i = 0; i < key.length; i++) {//count the lower bound on metric distance between <key> bucket and query object
                sum += Math.abs(key[i] - queryCards[i]);
            }
            if (!ret.containsKey(sum)) {
                ret.put(sum, new ArrayList<int[]>());
            }
            ret.get(sum).add(key);
        }
        return ret;
    }

    /**
     * Returns only the keys whose summed difference equals distOfList exactly, rescanning all keys
     * on every call; sortObjectKeys yields every level in one pass.
     */
    @Deprecated
    private List<int[]> getKeysInDistanceBySeqScan(int distOfList, int[] queryCards) {
        List<int[]> ret = new ArrayList<>();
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
}
