/*
 * Tests the jobs that turn 3-dimensional vectors into bit sketches over pivot pairs, and the jobs
 * that pick such pivots. The fixed PIVOTS and DATA are shared by most tests. Expected sketches are
 * built independently by SketchTestData.sketch, and balance checks count with closer how many
 * objects lie nearer the first pivot of a pair. Each test writes its inputs into a fresh JobRunner
 * folder, runs the job and compares the files it writes with these expectations.
 */
package main.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sf.algorithm.SketchTestData.*;

import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testutil.JobRunner;

/** Sketch creation (TransformObjectsToSketches, completeWithPivotAnalysis), sketch statistics (PrintSketchCardinalities) and pivot selection
 * (PrintHyperplanePivotsWellDividingSpace, FindPivotsForVoronoiSketches, PivotsSelectorFileMaker). */
class SketchCreationJobsTest {

    /**
     * This class name is passed to the jobs so that they parse the data as L2 float vectors.
     */
    static final String CLS = velverix.objects.impl.ObjectFloatVectorL2.class.getName();
    /**
     * Ten pivots and ninety objects from fixed seeds 21 and 22, so any failure reproduces with the
     * same numbers.
     */
    static final float[][] PIVOTS = vectors(10, 3, 21), DATA = vectors(90, 3, 22);

    /**
     * Keys are data indexes as strings, matching the locators that text writes with an empty
     * prefix. Each value holds one bit per pivot pair, in the order of pairs.
     */
    static Map<String, BitSet> expectedSketches(int[][] pairs) {
        Map<String, BitSet> ret = new LinkedHashMap<>();
        for (int i = 0; i < DATA.length; i++) {
            ret.put("" + i, sketch(DATA[i], PIVOTS, pairs));
        }
        return ret;
    }

    @Test
    void withAnalysedPivotsTransformsDataWithTheFirstLengthPairsOfTheCsv() throws Exception {
        JobRunner job = new JobRunner("sketchalg-transform");
        job.write("pivots.data", text("p", PIVOTS));
        job.write("data.data", text("", DATA));
        // A line may carry a third field, as the first line does. With length 4 only the first
        // four pairs are expected to count, so p5;p6 plays no part in the expected sketches.
        job.write("pairs.csv", "p3;p1;0.2\np0;p9\np4;p2\np8;p7\np5;p6\n");
        // Arguments are, in order: data file, pair CSV, output file, sketch length, pivot file and
        // object class.
        job.run(TransformObjectsToSketches.class, 60, "data.data", "pairs.csv", "out.data", "4", "pivots.data", CLS);
        assertEquals(expectedSketches(new int[][]{{3, 1}, {0, 9}, {4, 2}, {8, 7}}), readSketches(job.read("out.data")));
    }

    /** Runs TransformObjectsToSketches.completeWithPivotAnalysis with the arguments. */
    public static class CompleteWithPivotAnalysis {
        public static void main(String[] args) throws Exception {
            TransformObjectsToSketches.completeWithPivotAnalysis(args);
        }
    }

    /**
     * Same argument order as the transform, with length 3 and a balance of 0.5 inserted before the
     * class name. pairs.csv is not written here; the job itself creates it.
     */
    static JobRunner completeWithPivotAnalysis(String name, String destPath) throws Exception {
        JobRunner job = new JobRunner(name);
        job.write("pivots.data", text("p", PIVOTS));
        job.write("data.data", text("", DATA));
        return job.run(CompleteWithPivotAnalysis.class, 60, "data.data", "pairs.csv", destPath, "3", "pivots.data", "0.5", CLS);
    }

    @Test
    void completeWithPivotAnalysisKeepsBalancedPairsAndTransformsWithThem() throws Exception {
        JobRunner job = completeWithPivotAnalysis("sketchalg-complete", "out.data");
        // The pairs are read back from the CSV the job wrote, so the expected sketches use
        // whatever pairs it chose.
        int[][] pairs = pairs(job.read("pairs.csv"));
        assertEquals(3, pairs.length);
        assertEquals(expectedSketches(pairs), readSketches(job.read("out.data")));
        for (int[] pair : pairs) {
            int closerToFirst = closer(DATA, PIVOTS[pair[0]], PIVOTS[pair[1]]);
            // Out of 90 objects, each chosen pair must leave between 40 and 49 objects nearer its
            // first pivot.
            assertTrue(closerToFirst >= 40 && closerToFirst <= 49, "balance 0.5 +- 0.05 of 90: " + closerToFirst);
        }
    }

    @Test
    void completeWithPivotAnalysisFailsWhenTheSketchFileCannotBeCreated() throws Exception {
        // The missing directory means the sketch file cannot be created. Only a non-zero exit code
        // is required, not any particular message.
        assertTrue(completeWithPivotAnalysis("sketchalg-complete-nodest", "missing/out.data").exitCode != 0);
    }

    @Test
    void printSketchCardinalitiesPrintsTheCardinalityHistogramOfEachSketchFile() throws Exception {
        JobRunner job = new JobRunner("sketchalg-cardinalities");
        String prefix = "c:\\Data\\2016\\2016_Unbalanced_sketches\\Decaf\\80_20\\sketches\\oriented\\";
        Random r = new Random(5);
        StringBuilder sketches = new StringBuilder();
        int[] histogram = new int[41];
        int max = 0;
        // Nine sketches, each with fewer than 40 random positions out of 200. Repeated draws
        // collapse into one bit, so the histogram counts BitSet cardinality rather than the number
        // of draws.
        for (int i = 0; i < 9; i++) {
            BitSet bits = new BitSet();
            r.ints(r.nextInt(40), 0, 200).forEach(bits::set);
            String longs = Arrays.stream(bits.toLongArray()).mapToObj(Long::toString).collect(Collectors.joining(","));
            // An empty BitSet yields no longs, so "0" is written instead of an empty line.
            sketches.append("#objectKey ").append(i).append('\n').append(longs.isEmpty() ? "0" : longs).append('\n');
            histogram[bits.cardinality()]++;
            max = Math.max(max, bits.cardinality());
        }
        StringBuilder lines = new StringBuilder();
        // The expected lines cover every cardinality from 0 up to the maximum, including counts of
        // zero.
        for (int c = 0; c <= max; c++) {
            lines.append(c).append(';').append(histogram[c]).append('\n');
        }
        // The same content is written under five size names, and each file must get its own _cards
        // file.
        for (int size : new int[]{32, 64, 128, 205, 256}) {
            job.write(prefix + size + "b.data", sketches.toString());
        }
        job.run(PrintSketchCardinalities.class, 60);
        for (int size : new int[]{32, 64, 128, 205, 256}) {
            assertEquals(lines.toString(), job.read(prefix + size + "b.data_cards"));
        }
    }

    @Test
    void hyperplanePivotsArePairsWhoseHyperplaneLeavesAMinorPartOf23To27Percent() throws Exception {
        JobRunner job = new JobRunner("sketchalg-hyperplane-pivots");
        job.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\pivots-random-512.data", text("p", PIVOTS));
        job.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-100K.data.gz", text("", DATA));
        job.run(PrintHyperplanePivotsWellDividingSpace.class, 60);
        Map<Set<String>, Float> expected = new HashMap<>(), actual = new HashMap<>();
        for (int i = 0; i < PIVOTS.length; i++) {
            for (int j = i + 1; j < PIVOTS.length; j++) {
                int closerToI = closer(DATA, PIVOTS[i], PIVOTS[j]);
                // The minor part is the share on the smaller side of the hyperplane, so pairs
                // (i,j) and (j,i) give the same value. The set key makes pivot order in the output
                // irrelevant.
                float minor = Math.min(closerToI, DATA.length - closerToI) / (float) DATA.length;
                if (minor >= 0.23f && minor <= 0.27f) {
                    expected.put(Set.of("p" + i, "p" + j), minor);
                }
            }
        }
        for (String line : job.read("c:\\Data\\2016\\2016_Unbalanced_sketches\\Decaf\\75_25\\75_25_Pivots_512_oriented.csv").split("\n")) {
            String[] f = line.split(";");
            actual.put(Set.of(f[0], f[1]), Float.parseFloat(f[2]));
        }
        // Requiring more than two qualifying pairs keeps the key comparison from passing on empty
        // sets.
        assertTrue(expected.size() > 2, "test data gives pairs in range: " + expected.size());
        assertEquals(expected.keySet(), actual.keySet());
        expected.forEach((k, v) -> assertEquals(v, actual.get(k), 1e-5f));
    }

    @Test
    void voronoiPivotsSplitTheObjectsByTheBestBalancedPivotPairInEachOfItsRuns() throws Exception {
        JobRunner job = new JobRunner("sketchalg-voronoi-pivots");
        float[][] objects = vectors(40, 3, 23);
        job.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\pivots-random-512.data", text("p", PIVOTS));
        job.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-100K.data.gz", text("", objects));
        job.run(FindPivotsForVoronoiSketches.class, 120);
        // best is the smallest deviation from an even split over all 45 pivot pairs.
        float best = 1;
        for (int i = 0; i < PIVOTS.length; i++) {
            for (int j = i + 1; j < PIVOTS.length; j++) {
                best = Math.min(best, deviation(objects, PIVOTS[i], PIVOTS[j]));
            }
        }
        // Runs 1 to 17 each write a file of prefix;pivot lines. The pivots named for prefixes "0"
        // and "1" form the root pair, and substring(1) strips the leading "p" to get the PIVOTS
        // index.
        for (int run = 1; run < 18; run++) {
            Map<String, String> prefixes = new TreeMap<>();
            for (String line : job.read("c:\\Data\\2017\\2017_Voronoi_Sketches\\shuffle_pivots\\" + run + "_Pivots_100000obj_512p.txt").split("\n")) {
                prefixes.put(line.split(";")[0], line.split(";")[1]);
            }
            float root = deviation(objects, PIVOTS[Integer.parseInt(prefixes.get("0").substring(1))], PIVOTS[Integer.parseInt(prefixes.get("1").substring(1))]);
            // The root pair must reach the best deviation, or be within one object of an even
            // split: deviation times 40 below 1.
            assertTrue(root == best || root * objects.length < 1, "run " + run + ": " + root + " vs " + best);
        }
    }

    static float deviation(float[][] objects, float[] p0, float[] p1) {
        // The share of objects nearer p0, taken as distance from one half. For example, 22 of 40
        // gives |0.55-0.5| = 0.05.
        return Math.abs((float) closer(objects, p0, p1) / objects.length - 0.5f);
    }

    @Test
    void pivotsSelectorFileMakerWritesCoveragePivotsUntil2560AreWritten() throws Exception {
        JobRunner job = new JobRunner("sketchalg-coverage-pivots");
        StringBuilder sample = new StringBuilder();
        // Twenty objects in five clusters of four. x is 100*(i/4) and y is 0, 7, 14 or 21, so
        // clusters lie 100 apart while points within a cluster lie at most 21 apart.
        for (int i = 0; i < 20; i++) {
            sample.append("#objectKey ").append(i).append('\n').append(100 * (i / 4)).append(',').append(7 * (i % 4)).append('\n');
        }
        job.write("c:\\Data\\2015_Doktorske\\Desc\\profi-neuralnet-100K.data.gz", sample.toString());
        job.run(PivotsSelectorFileMaker.class, 60, "unused", CLS);
        String[] lines = job.read("c:\\Data\\2015_Doktorske\\Desc\\pivots_ball_partitioning\\Pivots_CoveragePivotChooser30.data").split("\n");
        Set<String> pivots = new HashSet<>();
        // Objects take two lines each, so the even-indexed lines are the #objectKey headers.
        for (int i = 0; i < lines.length; i += 2) {
            pivots.add(lines[i]);
        }
        // 2560 pivots of two lines each, and the pivot set must be exactly the first object of
        // each cluster. Pivots therefore repeat many times.
        assertEquals(2 * 2560, lines.length);
        assertEquals(Set.of("#objectKey 0", "#objectKey 4", "#objectKey 8", "#objectKey 12", "#objectKey 16"), pivots);
    }
}
