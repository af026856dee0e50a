/*
 * Tests the jobs that rank, filter and measure sketch files. Most tests build random sketches
 * through SketchBits with fixed seeds, write them where a job reads them, and check the output
 * against Hamming distances that SketchBits computes itself. The last test calls
 * CheckTightnessOfCardLowerBound directly and captures its standard error output.
 */
package main.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import org.junit.jupiter.api.Test;
import sf.algorithm.SketchBits;
import sf.algorithm.SketchTestData;
import sf.objects.impl.Sketch;
import testutil.JobRunner;
import velverix.objects.LocalAbstractObject;

/**
 * The jobs that search and measure sketch files.
 */
public class SketchSearchJobsTest {

    @Test
    public void groundTruthMakerRanksAllSketchesForEachQueryOfEachFile() throws Exception {
        String exp = "c:\\Data\\2017\\2017_Separability\\Experiments\\";
        JobRunner job = new JobRunner("GroundTruthMaker");
        Files.createDirectories(job.dir.resolve(exp + "SIFT\\Sketches\\"));
        List<List<BitSet>> data = new ArrayList<>(), queries = new ArrayList<>();
        for (int f = 0; f < 2; f++) {
            data.add(SketchBits.random(12, 64, 1 + f));
            queries.add(SketchBits.random(2, 64, 3 + f));
            job.write(exp + "SIFT\\Sketches\\/64b_" + f + ".data", SketchBits.sketches(data.get(f), 0));
            job.write(exp + "SIFT\\Queries_sketches\\64b_" + f + ".data", SketchBits.sketches(queries.get(f), 100));
        }
        job.run(GroundTruthMaker.class, 60);
        for (int f = 0; f < 2; f++) {
            // one output per data file, named after it
            String[] lines = job.read(exp + "Decaf\\64b_" + f + ".csv").split("\n");
            // Two lines per query: a query= header, then its ranked neighbour list.
            assertEquals(4, lines.length);
            for (int q = 0; q < 2; q++) {
                assertEquals("query=" + (100 + q), lines[2 * q]);
                // k = 5000: all 12 sketches by ascending Hamming distance
                List<Integer> found = new ArrayList<>();
                for (String pair : lines[2 * q + 1].split(", ")) {
                    String[] split = pair.split(": ");
                    // Each entry is "distance: index". The distance is parsed as a float, cast to
                    // int, and must equal the Hamming distance to the data sketch whose index
                    // follows it.
                    found.add((int) Float.parseFloat(split[0]));
                    assertEquals(SketchBits.ham(queries.get(f).get(q), data.get(f).get(Integer.parseInt(split[1]))), found.get(found.size() - 1));
                }
                // The list must equal all 12 distances in ascending order, so no sketch is missing
                // or repeated.
                assertEquals(SketchBits.sortedDistances(queries.get(f).get(q), data.get(f)), found);
            }
        }
    }

    @Test
    public void recallIsTheShareOfGroundTruthAmongThe100NearestSketches() throws Exception {
        Random r = new Random(3);
        BitSet query = SketchBits.random(2, 64, 3).get(0);
        List<BitSet> data = new ArrayList<>();
        for (int i = 0; i < 150; i++) {
            // 0..99 within distance 10 of the query, 100..149 at 40 or more
            data.add(SketchBits.flip(query, i < 100 ? r.nextInt(11) : 40 + r.nextInt(11), 64, r));
        }
        String decaf = "c:\\Data\\2017\\2017_Separability\\Experiments\\Decaf\\";
        JobRunner job = new JobRunner("EvaluateRecallOfSketchFiltering");
        Files.createDirectories(job.dir.resolve(decaf + "Sketches\\"));
        job.write(decaf + "Sketches\\/GHP_50_64.data", SketchBits.sketches(data, 0));
        job.write(decaf + "Sketches\\/GHP_50_32.data", SketchBits.sketches(data, 0));
        // The same query is written twice, with locators 7 and 8.
        job.write("null\\Queries_sketches\\GHP_50_64.data", SketchBits.sketches(List.of(query, query), 7));
        // The ground truth for 7 starts at index 0 and the ground truth for 8 starts at index 50.
        // Only half of 8's lies among the 100 near sketches 0..99, hence recall 1.0 and 0.5.
        job.write(decaf + "groundtruth-profineural-1M-q1000.txt", KNNResultJobsTest.query("7", 0f, 100, 0) + KNNResultJobsTest.query("8", 0f, 100, 50));
        job.run(EvaluateRecallOfSketchFilteringMain.class, 60);
        String[] lines = job.read(decaf + "Plotly_data_100, 500, 1000, 2000, 4000, 5000.csv").split("\n");
        assertTrue(lines[0].endsWith("Sketches\\/GHP_50_64.data;"), lines[0]);
        assertEquals(List.of("1.0;", "0.5;"), Arrays.asList(lines).subList(1, lines.length));
    }

    @Test
    public void averageHamDistToKNNSketchesQueriesWithFirst512Pivots() throws Exception {
        float[][] pivots = SketchTestData.vectors(512, 2, 5);
        float[][] queries = SketchTestData.vectors(2, 2, 6);
        // 256 disjoint pairs of consecutive pivots use exactly the first 512 pivots and give
        // 256-bit sketches.
        int[][] pairs = new int[256][];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = new int[]{2 * i, 2 * i + 1};
        }
        Random r = new Random(7);
        List<BitSet> data = new ArrayList<>();
        for (int q = 0; q < 2; q++) {
            BitSet sketch = SketchTestData.sketch(queries[q], pivots, pairs);
            // Each query gets one sketch flipped in 3+2q bits and one flipped in 9 bits. The
            // nearest are therefore 3 and 5, averaging 4.
            data.add(SketchBits.flip(sketch, 3 + 2 * q, 256, r));
            data.add(SketchBits.flip(sketch, 9, 256, r));
        }
        JobRunner job = new JobRunner("AverageHamDistToKNN");
        job.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\pivots-random-2560.data", SketchTestData.text("", pivots));
        job.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-1000-query.data", SketchTestData.text("90", queries));
        job.write("c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\sketches_velverix\\Decaf20M\\50_50_256b.data", SketchBits.sketches(data, 0));
        job.run(AverageHamDistToKNN.class, 60);
        // nearest sketches at 3 and 5
        assertEquals("Sketches length: 256, average distance to 1NN neighbour: 4.0", job.out.trim());
    }

    @Test
    public void printSketchesCorrelationsPrintsMatrixAndSummary() throws Exception {
        String folder = "c:\\Data\\2017\\2017_Separability\\Experiments\\DeCAF\\Sketches\\";
        JobRunner job = new JobRunner("PrintSketchesCorrelations");
        Files.createDirectories(job.dir.resolve(folder));
        // bit 1 equals bit 0, bit 2 is its negation: correlations 1, -1, -1
        job.write(folder + "/3b.data", "#objectKey 1\n3\n#objectKey 2\n4\n#objectKey 3\n3\n#objectKey 4\n4\n");
        job.run(PrintSketchesCorrelations.class, 60);
        // The off-diagonal correlations are 1, -1 and -1, so the average over the 3 pairs is -1/3,
        // with one positive pair and two negative.
        assertEquals("1.0;1.0;-1.0;\n1.0;1.0;-1.0;\n-1.0;-1.0;1.0;\nAverage correlation is -0.33333334\nMin: -1.0\nMax: 1.0\n"
                + "Number of negative pairwise correlations: 2\nNumber of positive pairwise correlations: 1\n\n\n\n\n\n",
                job.read(folder + "/3b.data_corrInfo"));
    }

    /** CheckTightnessOfCardLowerBound on its smallest faithful input: main's 36 files of 50 000 pairs take 12 s, so one file's pairs are evaluated as main does. */
    @Test
    public void cardLowerBoundRowsHoldDistanceAndItsGapsToTheBounds() {
        // 0xFF and 0xFF00 set bits 0..7 and 8..15, so the two sketches are 16 apart and both have
        // cardinality 8.
        Map<String, LocalAbstractObject> sketches = Map.of("1", new Sketch("1", BitSet.valueOf(new long[]{0xFFL})),
                "2", new Sketch("2", BitSet.valueOf(new long[]{0xFF00L})));
        // Rows go to System.err, so it is swapped for a buffer. The finally block restores it even
        // if evaluate throws, which keeps later tests from writing into the buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true));
        try {
            new CheckTightnessOfCardLowerBound(sketches, 64, new int[]{0, 1, 2, 4, 8, 16}).evaluate(200);
        } finally {
            System.setErr(err);
        }
        List<String> lines = Arrays.asList(buffer.toString().split("\n"));
        assertEquals("Real dist;Lower bound by cards;Splitted to 2;Splitted to 4;Splitted to 8;Splitted to 16;", lines.get(0));
        // 200 random pairs; distance 16, cardinalities differ in no block of 2 or 4, in two blocks of 8 by 8 each
        assertEquals(201, lines.size());
        // A pair drawn as the same sketch twice gives the all-zero row. The set comparison
        // requires both kinds of pair among the 200.
        assertEquals(Set.of("0.0;0.0;0.0;0.0;0.0;0.0;", "16.0;16.0;16.0;16.0;0.0;0.0;"), new HashSet<>(lines.subList(1, 201)));
    }
}
