/*
 * Tests the stored sketch algorithm across several programs that share one job directory. The
 * @BeforeAll step writes pivots, a pivot-pair CSV, data and queries, runs KNNApproxEvaluation
 * once, and computes the expected sketch of every data object from the chosen pairs. The later
 * tests run SketchCardinalitiesCounter, SketchFromAlgorithmToFile and a restore example on the
 * stored algorithm. They compare the output with these expected sketches or with exact L2
 * rankings. One test runs the program again on a copy of the folder, and another calls the mapper
 * directly.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sf.algorithm.SketchTestData.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import velverix.objects.LocalAbstractObject;

import main.tools.oldNotUsed.SketchFromAlgorithmToFile;
import sf.objects.sketchcreator.impl.GenHyperplane;
import testutil.JobRunner;

/** KNNApproxEvaluation builds and stores the sketch algorithm; SketchCardinalitiesCounter, SketchFromAlgorithmToFile and the kNN example use the stored one. */
class KNNApproxEvaluationTest {

    /**
     * Every file the program reads or writes lives under this prefix, and ALG is where the built
     * algorithm is stored.
     */
    static final String P = KNNApproxEvaluation.storagePrefix;
    static final String ALG = P + "SketchAlg.alg";
    /**
     * There are 21 pivots, 60 data objects and 3 queries. The pivot count drives the pair CSV, and
     * the data and queries give the exact answers.
     */
    static final float[][] PIVOTS = vectors(21, 4, 1), DATA = vectors(60, 4, 2), QUERIES = vectors(3, 4, 3);
    static JobRunner job;
    static Map<String, BitSet> expectedSketches = new HashMap<>();
    static List<String> csvPairs, chosenPairs;
    static int exitCode;

    /**
     * This runs once for the class. Every later test reads its job directory, its exit code and
     * the expected sketches, so none of them may change the stored algorithm.
     */
    @BeforeAll
    static void buildAndStoreTheAlgorithm() throws Exception {
        job = new JobRunner("sketchalg-knnapprox");
        job.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\pivots-random-512.data", text("p", PIVOTS));
        job.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-100K.data.gz", text("", vectors(80, 4, 4)));
        String csv = hyperplanePairs(PIVOTS.length);
        csvPairs = List.of(csv.split("\n"));
        // The same ;0.25 column is appended to every pair line of the written CSV, while csvPairs
        // keeps the bare lines for the subset check.
        job.write(P + "75_25_Pivots_512_oriented.csv", csv.replace("\n", ";0.25\n"));
        job.write("data.txt", text("", DATA));
        job.write(P + "profi-neuralnet-1000-query.data", text("q", QUERIES));
        job.run(KNNApproxEvaluation.class, 60, "data.txt");
        exitCode = job.exitCode;
        // The program writes the pairs it picked to this file, and those pairs define the expected
        // sketches.
        String chosen = job.read(P + "pivots\\PivotsCorrelatedTo-0.33333334_length_205_pairs.csv");
        chosenPairs = List.of(chosen.trim().split("\n"));
        int[][] pairs = pairs(chosen);
        // Each expected sketch is keyed by the locator string of the data object, which is its
        // index, so it can be matched against what the stored algorithm reports.
        for (int i = 0; i < DATA.length; i++) {
            expectedSketches.put("" + i, sketch(DATA[i], PIVOTS, pairs));
        }
    }

    @Test
    void choosesFinalSketchSizePairsFromTheCsvAndStoresTheAlgorithm() throws Exception {
        assertEquals(0, exitCode);
        // The set size checks both that 205 pairs were chosen and that none is repeated.
        assertEquals(205, new HashSet<>(chosenPairs).size());
        assertTrue(csvPairs.containsAll(chosenPairs));
        assertTrue(job.dir.resolve(ALG).toFile().length() > 0);
    }

    @Test
    void cardinalitiesCounterPrintsTheCardinalityHistogramOfTheStoredSketches() throws Exception {
        job.run(SketchCardinalitiesCounter.class, 60, ALG);
        Map<Integer, Integer> expected = new TreeMap<>();
        // The expected histogram counts the sketches per number of set bits. The TreeMap orders
        // the lines by cardinality, so if 7 sketches have 100 bits set, one line reads "100;7".
        expectedSketches.values().forEach(b -> expected.merge(b.cardinality(), 1, Integer::sum));
        String lines = expected.entrySet().stream().map(e -> e.getKey() + ";" + e.getValue() + "\n").collect(Collectors.joining());
        assertEquals(lines, job.out);
    }

    @Test
    void sketchFromAlgorithmToFileWritesTheStoredSketches() throws Exception {
        job.run(SketchFromAlgorithmToFile.class, 60, ALG, "sketches.data");
        assertEquals(expectedSketches, readSketches(job.read("sketches.data")));
        assertTrue(job.out.contains("sketch length 205"), job.out);
    }

    /** Runs KNNApproxEvaluation.restoreAlgorithmAndEvaluateExample in the job's directory. */
    public static class RestoreExample {
        public static void main(String[] args) throws Throwable {
            Properties props = new Properties();
            // Restoring needs only the object class; every other setting comes from the stored
            // algorithm.
            props.put("objectClass", velverix.objects.impl.ObjectFloatVectorNeuralNetworkL2.class.getName());
            KNNApproxEvaluation.restoreAlgorithmAndEvaluateExample(props, ALG);
            System.exit(0);
        }
    }

    @Test
    void restoredAlgorithmAnswersApproximateKNNRefinedByTheOriginalDistance() throws Exception {
        job.run(RestoreExample.class, 60);
        String[] lines = job.out.split("\n");
        for (int q = 0; q < QUERIES.length; q++) {
            float[] query = QUERIES[q];
            // All 60 data objects are expected in order of increasing original distance, written
            // as "distance: locator", so the answer must be refined by the true L2 distance.
            String expected = IntStream.range(0, DATA.length).boxed()
                    .sorted((a, b) -> Float.compare(dist(query, DATA[a]), dist(query, DATA[b])))
                    .map(i -> dist(query, DATA[i]) + ": " + i).collect(Collectors.joining(", "));
            // Each query takes two output lines: its header, then its answer.
            assertEquals("query=q" + q, lines[2 * q]);
            assertEquals(expected, lines[2 * q + 1]);
        }
    }

    @Test
    void runAgainInTheSameFolderStartsWithAnEmptyStore() throws Exception {
        JobRunner again = new JobRunner("sketchalg-knnapprox-again");
        // Every file of the first run is copied into a fresh folder, so this run sees the stored
        // algorithm and its store without changing the shared directory.
        try (Stream<Path> files = Files.list(job.dir)) {
            for (Path file : files.collect(Collectors.toList())) {
                Files.copy(file, again.dir.resolve(file.getFileName()));
            }
        }
        again.write("few.txt", text("", vectors(5, 4, 5)));
        again.run(KNNApproxEvaluation.class, 60, "few.txt");
        again.run(RestoreExample.class, 60);
        // Only the 5 newly inserted objects may be reported, not those 5 plus the 60 from the
        // copied run.
        assertTrue(again.out.contains("\nStored objects 5 in MapDB"), again.out);
    }

    @Test
    void mapperInsertsTheRequestedNumberOfObjects() {
        // The iterator holds 10001 objects and the mapper is asked for 10000. Exactly one must be
        // left, so the next() call takes it and hasNext() must then be false.
        Iterator<LocalAbstractObject> data = new ArrayList<LocalAbstractObject>(objects("", vectors(10001, 4, 6))).iterator();
        LocalAbstractObject[] pivots = objects("p", PIVOTS).toArray(new LocalAbstractObject[0]);
        KNNApproxEvaluation.createSketchObjectMapperAlgorithm(data, 10000, pivots, new GenHyperplane(pivots), job.dir.resolve("mapper.alg").toString());
        data.next();
        assertFalse(data.hasNext());
    }
}
