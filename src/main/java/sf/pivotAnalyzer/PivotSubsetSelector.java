package sf.pivotAnalyzer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import velverix.objects.LocalAbstractObject;
import velverix.objects.util.AbstractObjectList;
import velverix.objects.util.StreamGenericAbstractObjectIterator;

import sf.pivotAnalyzer.threads.PivotCoupleAnalyzer;
import sf.pivotAnalyzer.threads.impl.HyperplaneDistancesAnalyzerGivenPairs;
import sf.pivotAnalyzer.threads.impl.HyperplanePartsSizeRatioAnalyzerAllCouples;

/**
 * Selects pivot couples by statistics of their hyperplane on a sample set, computed in parallel
 * threads.
 */
public class PivotSubsetSelector {

    /**
     * The number of analyzer threads per round. Each gets up to 1000 sample objects, so one round
     * covers up to 8000.
     */
    public final static Integer PARALELIZATION = 8;

    private final LocalAbstractObject[] pivots;
    private final Iterator<LocalAbstractObject> pivotsIt;

    public PivotSubsetSelector(LocalAbstractObject[] pivots) {
        this.pivots = pivots;
        this.pivotsIt = null;
    }

    public PivotSubsetSelector(Iterator<LocalAbstractObject> pivotsIt) {
        this.pivotsIt = pivotsIt;
        // Drains the iterator into the array, so pivotsIt is already consumed afterwards.
        this.pivots = (LocalAbstractObject[]) new AbstractObjectList(pivotsIt).toArray(new LocalAbstractObject[0]);
    }

    /**
     * Returns first numberOfReturnedPivots from provided pivots
     *
     * @param numberOfReturnedPivots
     * @return
     */
    public LocalAbstractObject[] getFirstPivots(int numberOfReturnedPivots) {
        // pivots is null only when the array constructor received null.
        if (pivots != null) {
            //return copy of desired pivots
            return Arrays.copyOf(pivots, numberOfReturnedPivots);
        }

        //get pivots from iterator
        return (LocalAbstractObject[]) new AbstractObjectList(pivotsIt, numberOfReturnedPivots).toArray(new LocalAbstractObject[0]);
    }

    /**
     * Evaluates all couples of pivots on the sample set and returns the couples
     * whose hyperplane division ratio of the sample set lies within the given bounds.
     *
     * @param minorPartSizeRatioLowerBound
     * @param minorPartSizeRatioUpperBound minorSetSizeRatio >=
     * minorPartSizeRatioLowerBound and minorSetSizeRatio <=
     * minorPartSizeRatioUpperBound has to be valid for choosen pivots
     * @param sampleSetIterator
     * @return
     */
    public Map<LocalAbstractObject[], Float> getPivotsWithProperHyperplaneDivision(float minorPartSizeRatioLowerBound, float minorPartSizeRatioUpperBound, Iterator<LocalAbstractObject> sampleSetIterator) {
        Map<LocalAbstractObject[], Float> ret = new HashMap<>();

        // The keys are index pairs into pivots.
        Map<int[], Float> dividingRatiosMap = countCouplesStatsMap(pivots, sampleSetIterator, minorPartSizeRatioLowerBound, minorPartSizeRatioUpperBound, HyperplanePartsSizeRatioAnalyzerAllCouples.class);

        //map index pair to pivots
        for (Map.Entry<int[], Float> entry : dividingRatiosMap.entrySet()) {
            int[] key = entry.getKey();
            ret.put(new LocalAbstractObject[]{pivots[key[0]], pivots[key[1]]}, entry.getValue());
        }

        Logger.getLogger(PivotSubsetSelector.class.getName()).log(Level.INFO, "Pivot selector returned {0} pivot couples with hyperplane division better than {1}/{2}.", new Object[]{ret.size(), minorPartSizeRatioLowerBound, 1 - minorPartSizeRatioLowerBound});

        return ret;
    }

    /**
     * Takes the pivots in batches, evaluates all the pairs of pivots of each batch
     * on objects from sampleSet against their hyperplane and prints the results.
     *
     * @param sampleSetIterator
     * @param pivotsIterator
     */
    public void getPivotsDistancesFromHyperplane(StreamGenericAbstractObjectIterator<LocalAbstractObject> sampleSetIterator, Iterator<LocalAbstractObject> pivotsIterator) {
        try {
            while (pivotsIterator.hasNext()) {
                // Pairs are formed only within a batch of up to 30000 pivots. Pivots in different
                // batches are never paired.
                List<LocalAbstractObject> pivotsBatch = new AbstractObjectList(pivotsIterator, 30000);

                //reset sample set iterator (just if batches of pivots will be used)
                sampleSetIterator.reset();

                Map<LocalAbstractObject[], Float> map = getPivotsDistancesFromHyperplaneBatch(sampleSetIterator, pivotsBatch.toArray(new LocalAbstractObject[0]));

                Tools.print(map, (OutputStream) null);
            }
        } catch (IOException ex) {
            Logger.getLogger(PivotSubsetSelector.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     *
     * @param sampleSetIterator
     * @param pivotsBatch
     * @return
     */
    private Map<LocalAbstractObject[], Float> getPivotsDistancesFromHyperplaneBatch(Iterator<LocalAbstractObject> sampleSetIterator, LocalAbstractObject[] pivotsBatch) {
        Map<LocalAbstractObject[], Float> ret = new HashMap<>();

        // The negative thresholds make countCouplesStatsMap keep every pair.
        Map<int[], Float> map = countCouplesStatsMap(pivotsBatch, sampleSetIterator, -1, -1, HyperplaneDistancesAnalyzerGivenPairs.class);

        //map index pair to pivots
        for (Map.Entry<int[], Float> entry : map.entrySet()) {
            int[] key = entry.getKey();
            ret.put(new LocalAbstractObject[]{pivotsBatch[key[0]], pivotsBatch[key[1]]}, entry.getValue());
        }

        Logger.getLogger(PivotSubsetSelector.class.getName()).log(Level.INFO, "Pivot selector returned {0} pivot couples.", new Object[]{ret.size()});

        return ret;
    }

    /**
     * Evaluates couples of pivots on the sample set, which is split into batches
     * processed by parallel analyzer threads.
     *
     * @param pivots use pivots[i] in positon i
     * @param sampleSetIterator
     * @return proper pair of pivots with its average (according thresholds)
     * hyperplane division ratio. If thresholds are not valid than return all
     * pairs of pivots all its corresponding hyperplane division ratios
     */
    private Map<int[], Float> countCouplesStatsMap(LocalAbstractObject[] pivots, final Iterator<LocalAbstractObject> sampleSetIterator, float minorPartRatioLowerThreshold, float minorPartRatioUpperThreshold, Class pivotCoupleAnalyzerClass) {
        try {
            // The analyzer class needs a public (LocalAbstractObject[], List) constructor and must
            // extend PivotCoupleAnalyzer.
            Constructor constructor = pivotCoupleAnalyzerClass.getConstructor(new Class[]{LocalAbstractObject[].class, List.class});

            //analyze pairs of pivots with sampleset dividing between threads
            int size = 0;
            //summed results of all threads for every pivot couple
            SortedMap<int[], Float> candidatesAll = new TreeMap<>(new PivotCoupleAnalyzer.IntArraySameLengthComparator());
            while (sampleSetIterator.hasNext()) {
                //create batch threads and start them
                PivotCoupleAnalyzer[] threads = new PivotCoupleAnalyzer[PARALELIZATION];
                for (int i = 0; i < PARALELIZATION; i++) {

                    //get new sample batch
                    List<LocalAbstractObject> sampleBatch = new AbstractObjectList(sampleSetIterator, 1000);
                    // An empty batch leaves a null slot. The outer loop ends after the round in
                    // which the iterator runs out.
                    if (sampleBatch.isEmpty()) {
                        threads[i] = null;
                    } else {
                        // The total sample size, used below to divide the summed per-pair results
                        // into a per-object average.
                        size += sampleBatch.size();

                        //start thread
                        PivotCoupleAnalyzer thread = (PivotCoupleAnalyzer) constructor.newInstance(pivots, sampleBatch);
                        threads[i] = thread;

                        Logger.getLogger(PivotSubsetSelector.class.getName()).log(Level.INFO, "Pivot selector map thread {0} start. Sample batch size: {1}, pivots size: {2}", new Object[]{thread.getId(), sampleBatch.size(), pivots.length});
                        thread.start();
                    }
                }

                //wait for threads to finish
                for (PivotCoupleAnalyzer th : threads) {
                    if (th != null) {
                        // Threads of one round run concurrently. Every thread is joined before
                        // merging, so rounds never overlap.
                        th.join();
                    }
                }
                System.gc();

                //merge batch result to result map one by one
                for (PivotCoupleAnalyzer th : threads) {
                    if (th != null) {
                        Map<int[], Float> result = th.getResult();

                        for (Map.Entry<int[], Float> entry : result.entrySet()) {
                            int[] key = entry.getKey();
                            Float value = entry.getValue();

                            if (candidatesAll.containsKey(key)) {
                                candidatesAll.put(key, candidatesAll.get(key) + value);
                            } else {
                                candidatesAll.put(key, value);
                            }
                        }
                    }
                }
            }

            //non limit on parts (take all the couples)
            boolean addAll = minorPartRatioLowerThreshold < 0;
            //only the parts' size ratios are folded to the minor part; distances to hyperplanes stay as they are
            boolean ratios = pivotCoupleAnalyzerClass == HyperplanePartsSizeRatioAnalyzerAllCouples.class;
            // A missing or inverted upper bound becomes 0.5, the largest possible minor ratio. For
            // example, (0.4, 0) selects [0.4, 0.5].
            if (minorPartRatioUpperThreshold <= minorPartRatioLowerThreshold) {
                minorPartRatioUpperThreshold = 0.5f;
            }

            //select pivot couples which tend to hyperplane division
            SortedMap<int[], Float> ret = new TreeMap<>(new PivotCoupleAnalyzer.IntArraySameLengthComparator());
            for (Map.Entry<int[], Float> entry : candidatesAll.entrySet()) {
                int[] key = entry.getKey();
                float value = entry.getValue() / size;

                //take always minor value
                if (ratios && value < 1 - value) {
                    int s = key[0];
                    key[0] = key[1];
                    key[1] = s;
                }
                value = ratios ? Math.min(value, 1 - value) : value;

                // Both bounds are inclusive.
                if (addAll || (value >= minorPartRatioLowerThreshold && value <= minorPartRatioUpperThreshold)) {
                    ret.put(key, value);
                }
            }

            return ret;
        } catch (InterruptedException | NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            Logger.getLogger(PivotSubsetSelector.class.getName()).log(Level.SEVERE, null, ex);
            // Any reflection or interruption failure yields null instead of a map.
            return null;
        }
    }

    public static void printIndexes(int[] indexes, OutputStream out) {
        try {
            for (int i = 0; i < indexes.length; i++) {
                // Writes each index quoted on its own line, e.g. 5 becomes "5", in the platform
                // default charset.
                String s = "\"" + indexes[i] + "\"\n";
                out.write(s.getBytes());
            }
            out.flush();

        } catch (IOException ex) {
            Logger.getLogger(PivotSubsetSelector.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void printPivots(LocalAbstractObject[] pivots, OutputStream out) {
        try {
            for (int i = 0; i < pivots.length; i++) {
                // Writes one locator per line. Unlike printIndexes, the stream is not flushed.
                String s = pivots[i].getLocatorURI() + "\n";
                out.write(s.getBytes());
            }

        } catch (IOException ex) {
            Logger.getLogger(PivotSubsetSelector.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
