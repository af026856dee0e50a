/*
 * Selects the ground-truth queries whose distance at index k lies within [lowerBound, upperBound]
 * and writes them to a new ground-truth file. For each selected query it then appends that query's
 * entry from every result file to a matching filtered copy of that file. Ground-truth output goes
 * through System.out and result output through a temporarily swapped System.err. At the end, the
 * query count replaces "q1000" in the ground-truth file name.
 */
package main.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Filter only the queries evaluated and some building block results for specific queries having its k-NN query in
 * neighbourhood of given distance.
 */
public class FilterGroundTruthAndResultsOnlySpecificQueries {

    public static void main(String[] args) throws FileNotFoundException {
        String groundTruthPath = "c:\\Data\\2017\\Secondary_filtering\\ground_truth_filtered\\groundtruth-1M-q1000.txt";
        File resultsFolder = new File("c:\\Data\\2017\\Secondary_filtering\\results_filtered\\28560\\");
        // The folder listing is taken before any filtered file exists. The filtered copies written
        // into this folder later are therefore not read back as inputs during this run.
        File[] listFiles = resultsFolder.listFiles();

        int k = 10;
        float lowerBound = 45f;
        float upperBound = 47f;

        File orig = new File(groundTruthPath);
        File newFile = getNewFile(lowerBound, upperBound, k, orig);

        System.setOut(new PrintStream(newFile));

        KNNResultFileParser groundTruth = new KNNResultFileParser(groundTruthPath);
        List<KNNResultFileParser.EvaluatedQuery> evaluatedQueries = groundTruth.getEvaluatedQueries();
        int counter = 0;
        for (KNNResultFileParser.EvaluatedQuery evaluatedQuery : evaluatedQueries) {
            Float dist = evaluatedQuery.getDistances().get(k);
            // Both bounds are inclusive.
            if (lowerBound <= dist && dist <= upperBound) {
                counter++;
                // The "query=" prefix keeps the output in a form that KNNResultFileParser
                // recognises as the start of a query.
                evaluatedQuery.print("query=", System.out);
                addResultsForQuery(lowerBound, upperBound, k, listFiles, evaluatedQuery.getLocatorURI());
            }
        }

        //change name according to number of filtered objects
        String newName = newFile.getAbsolutePath().replace("q1000", "q" + counter);
        // The stream must be flushed and closed before the rename, because the file is still open.
        System.out.flush();
        System.out.close();
        newFile.renameTo(new File(newName));
    }

    /**
     * Return file with name which says what exactly the filtered file has included.
     */
    private static File getNewFile(float lowerBound, float upperBound, int k, File orig) {
        // For example, k = 10, bounds 45 and 47, and "groundtruth-1M-q1000.txt" give
        // "Filtered_10NN_from45.0to47.0groundtruth-1M-q1000.txt". The float bounds print with
        // ".0".
        return new File(orig.getParent(), "Filtered_" + k + "NN_from" + lowerBound + "to" + upperBound + orig.getName());
    }

    /**
     * Parsed result files are kept here, keyed by absolute path, for the whole run. Each file is
     * then parsed only once, even though it is searched again for every selected query.
     */
    private static final Map<String, KNNResultFileParser> cache = new HashMap<>();

    private static void addResultsForQuery(float lowerBound, float upperBound, int k, File[] listFiles, String locatorURI) throws FileNotFoundException {
        for (File fileResults : listFiles) {
            if (!fileResults.isDirectory()) {
                //define new file containing only filtered queries
                File newFile = getNewFile(lowerBound, upperBound, k, fileResults);
                PrintStream err = System.err;
                // The file is opened in append mode, so the entries of successive queries pile up
                // in the same filtered copy. The original System.err is saved first so it can be
                // restored afterwards.
                System.setErr(new PrintStream(new FileOutputStream(newFile, true)));

                //to spare time
                String absolutePath = fileResults.getAbsolutePath();
                if (!cache.containsKey(absolutePath)) {
                    KNNResultFileParser result = new KNNResultFileParser(absolutePath);
                    cache.put(absolutePath, result);
                }

                KNNResultFileParser result = cache.get(absolutePath);
                List<KNNResultFileParser.EvaluatedQuery> evaluatedQueries = result.getEvaluatedQueries();
                // The probe object only needs a locator, because equals compares locators alone,
                // numerically when both parse as integers. A result of -1 means this result file
                // lacks the query, and nothing is appended.
                int idx = evaluatedQueries.indexOf(new KNNResultFileParser.EvaluatedQuery(null, null, locatorURI, null, null, null));
                if (idx >= 0) {
                    KNNResultFileParser.EvaluatedQuery evaluatedQuery = evaluatedQueries.get(idx);

                    // A null prefix reprints the entry's original first line rather than a
                    // "query=" line.
                    evaluatedQuery.print(null, System.err);
                }
                // The file stream is closed before System.err is restored. Each result file is
                // reopened for the next query.
                System.err.close();
                System.setErr(err);
            }
        }
    }

}
