package main.tools;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.algorithms.Algorithm;
import velverix.algorithms.impl.SequentialScan;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.RankedAbstractObject;
import velverix.operations.data.BulkInsertOperation;
import velverix.operations.query.KNNQueryOperation;

import sf.objects.impl.Sketch;

/**
 * For evaluation of recall of k-NN query evaluated through sketch filtering. For given pairs of CandSet size and k
 * shows how many (average) objects of groundtruth are covered.
 */
public class EvaluateRecallOfSketchFiltering {

    private final List<KNNResultFileParser.EvaluatedQuery> groundTruth;
    private final List<Sketch> sketches;
    private final Map<String, LocalAbstractObject> queries;

    /**
     * Constructor for GroundTruth investigation.
     *
     * @param groundTruthPath path to ground truth file
     * @param sketchDataPath path to sketch data file
     * @param sketchQueriesPath path to sketch queries file
     */
    public EvaluateRecallOfSketchFiltering(String groundTruthPath, String sketchDataPath, String sketchQueriesPath) {
        KNNResultFileParser parser = new KNNResultFileParser(groundTruthPath);
        this.groundTruth = parser.getEvaluatedQueries();
        queries = Tools.getObjectsAsLocatorMap(Sketch.class.getName(), sketchQueriesPath, -1);
        sketches = Tools.getObjects(Sketch.class.getName(), sketchDataPath);
    }

    /**
     * For each query in groundTruth calculate the recall for given k and different values given from array
     * <code>candSetSizes</code>. Thus the output has only length of <code>candSetSizes</code>. But the queries are
     * evaluated only once for <code>max(candSetSizes)</code> and then filtered by appropriate candSetSize. The recalls
     * of each query are printed on out.
     *
     * @param k how many etalon nearest neighbours is looking for
     * @param candSetSizes which candidate set sizes should be considered
     * @return the list of average recalls for candSetSizes, or null if the evaluation failed
     */
    public float[] evaluateAverageRecall(int k, int[] candSetSizes) {
        // One running sum per candidate set size, divided by the query count at the end.
        float[] recallSums = new float[candSetSizes.length];

        try {
            Algorithm alg = new SequentialScan();

            BulkInsertOperation insert = new BulkInsertOperation(sketches);
            alg.executeOperation(insert);

            for (Iterator<KNNResultFileParser.EvaluatedQuery> it = groundTruth.iterator(); it.hasNext();) {
                KNNResultFileParser.EvaluatedQuery groundTruthQuery = it.next();

                // Query sketches are matched by the ground-truth locator, so the query file must
                // contain a sketch under the same locator.
                Sketch querySketch = (Sketch) queries.get(groundTruthQuery.getLocatorURI());
                // Only the last entry of candSetSizes sets how many neighbours are fetched, so the
                // array must be sorted ascending with the largest size last.
                KNNQueryOperation knn = new KNNQueryOperation(querySketch, candSetSizes[candSetSizes.length - 1]);
                knn = alg.executeOperation(knn);

                // The answer iterator is consumed in ranking order, and the prefixes of it act as
                // the smaller candidate sets.
                float[] evaluatedRecallsForQuery = evaluateRecallsForQuery(k, groundTruthQuery.getNearestNeighbours(), knn.getAnswer(), candSetSizes);
                for (int i = 0; i < recallSums.length; i++) {
                    recallSums[i] += evaluatedRecallsForQuery[i];
                }
            }

            // The scan is finalized and destroyed only after every query has been evaluated.
            alg.finalize();
            alg.destroy();
        } catch (Throwable ex) {
            Logger.getLogger(EvaluateRecallOfSketchFiltering.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }

        for (int i = 0; i < recallSums.length; i++) {
            // Average over all ground-truth queries. For example, a sum of 450 over 1000 queries
            // gives 0.45.
            recallSums[i] = recallSums[i] / groundTruth.size();
        }

        return recallSums;
    }

    /**
     * Compare the groundTruthNN up to k nearest neighbours given by k found in candSet. Iterator over candSet is
     * necessary, because the candidate set partial results are evaluated during evaluation (for candSetSizes.length many
     * times). Thus, the recall on each candSetSizes length is computed.
     *
     * @param k size of knn ground truth
     * @param groundTruthNN ids of ground truth nearest neighbours
     * @param candSet the iterator over candidate set
     * @param candSetSizes candidate set sizes, for which the recall is calculated. Measured always for iterator.
     * next(candSetSizes) positions.
     * @return the recalls for the candidate set sizes
     */
    private float[] evaluateRecallsForQuery(int k, List<Integer> groundTruthNN, Iterator<RankedAbstractObject> candSet, int[] candSetSizes) {
        // A set, so a repeated locator in the answer does not count twice toward a candidate set
        // size.
        Set<Integer> candidates = new HashSet<>();
        float[] ret = new float[candSetSizes.length];

        int curPos = 0;
        int currCandSetSize = candSetSizes[curPos];
        while (candSet.hasNext()) {
            // Answer locators must parse as integers to be compared with the ground-truth ids.
            candidates.add(Integer.parseInt(candSet.next().getObject().getLocatorURI()));
            // The set only grows, so each size is reached at most once. A size larger than the
            // number of distinct answers leaves its recall at 0.
            if (candidates.size() == currCandSetSize) {
                int presentObjects = 0;
                //count the number of objects from groundtruth (only nearest k) which are in candidate set.
                for (int i = 0; i < k; i++) {
                    if (candidates.contains(groundTruthNN.get(i))) {
                        presentObjects++;
                    }
                }
                // For example, 7 of the k = 10 true neighbours found gives a recall of 0.7.
                ret[curPos] = (float) presentObjects / (float) k;
                // Writes one semicolon-separated line of recalls per query.
                System.out.print(ret[curPos] + ";");
                curPos++;
                if (curPos < candSetSizes.length) {
                    currCandSetSize = candSetSizes[curPos];
                }
            }
        }
        System.out.println("");
        return ret;
    }
}
