/*
 * Builds each sketch search algorithm in one of two ways and checks its kNN and range answers
 * against brute-force sorted Hamming distances from SketchBits. Some are built in process with a
 * BulkInsertOperation. Others come from running a main class in a JobRunner directory and
 * restoring the algorithm file it stores. The helpers sketches, distances and knn share one
 * convention: a sketch's locator is its index in the data list. This lets every answer be
 * re-measured against the data and listed in answer order, so the ordering is checked too. Tests
 * on main programs compare the printed output with values computed here.
 */
package sf.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import sf.algorithm.myHWT.SketchApproxAlgorithm;
import sf.algorithm.myHWT.SketchPreciseAlgorithm;
import sf.algorithm.myHWT.SketchPreciseAlgorithm2;
import sf.objects.impl.Sketch;
import testutil.JobRunner;
import velverix.algorithms.Algorithm;
import velverix.objects.util.RankedAbstractObject;
import velverix.operations.RankingQueryOperation;
import velverix.operations.data.BulkInsertOperation;
import velverix.operations.query.KNNQueryOperation;
import velverix.operations.query.RangeQueryOperation;

/**
 * The Hamming-weight-tree sketch algorithms (HWTOP, HWTOP_nefunckni, myHWT) and their kNN and range queries.
 */
public class HostedAlgorithmsTest {

    /**
     * The locator is taken from ret.size() before the add, so sketch i gets locator "i", the same
     * numbering SketchBits.sketches(data, 0) writes to files.
     */
    static List<Sketch> sketches(List<BitSet> bits) {
        List<Sketch> ret = new ArrayList<>();
        for (BitSet b : bits) {
            ret.add(new Sketch(String.valueOf(ret.size()), b));
        }
        return ret;
    }

    /** The distances of the answer, each checked against the data sketch of its locator. */
    static List<Integer> distances(RankingQueryOperation op, BitSet query, List<BitSet> data) {
        List<Integer> ret = new ArrayList<>();
        for (Iterator<RankedAbstractObject> it = op.getAnswer(); it.hasNext();) {
            RankedAbstractObject o = it.next();
            // The locator is parsed back as an index into data, so any answer object with a
            // non-numeric locator fails here with a NumberFormatException.
            int d = SketchBits.ham(query, data.get(Integer.parseInt(o.getObject().getLocatorURI())));
            // The reported distance must equal the recomputed one, and the list keeps answer
            // order, so comparing it with a sorted list also checks the ranking.
            assertEquals(d, o.getDistance());
            ret.add(d);
        }
        return ret;
    }

    static List<Integer> knn(Algorithm alg, BitSet query, int k, List<BitSet> data) throws Exception {
        // a new locator for each query: HWTOP nodes keep the last one
        return distances(alg.executeOperation(new KNNQueryOperation(new Sketch("q" + query.hashCode(), query), k)), query, data);
    }

    @Test
    public void hwtopStoredByMainFindsTheNearestSketches() throws Exception {
        // 300 sketches of 16 bits; the queries below use another seed.
        List<BitSet> data = SketchBits.random(300, 16, 31);
        // data of even cardinality: no data sketch shares the oriented cardinality of a query of odd cardinality
        data.forEach(b -> b.set(15, b.get(15) ^ b.cardinality() % 2 == 1));
        JobRunner job = new JobRunner("HWTOPMain");
        job.write("data.data", SketchBits.sketches(data, 0));
        job.run(sf.algorithm.HWTOP.Main.class, 60, "data.data", "16", "3", "out.alg");
        // The HWTOP main writes its tree to out.alg in the job directory, and the test searches
        // that restored copy rather than an in-process one.
        Algorithm alg = Algorithm.restoreFromFile(job.dir.resolve("out.alg").toString());
        // each query twice under the same locator
        for (BitSet query : SketchBits.random(32, 16, 32)) {
            for (int i = 0; i < 2; i++) {
                // The second pass with the same locator must give the same ten nearest distances
                // as the first.
                assertEquals(SketchBits.sortedDistances(query, data).subList(0, 10), distances(alg.executeOperation(new KNNQueryOperation(new Sketch("q", query), 10)), query, data));
            }
        }
    }

    @Test
    public void hwtopNefunkcniMainPrintsBlockCardinalitiesAndStoresTreeFindingEachSketch() throws Exception {
        // 30 sketches of 256 bits: 256 divides evenly into the 2, 4, 8 and 16 blocks whose
        // cardinalities the main prints.
        List<BitSet> data = SketchBits.random(30, 256, 41);
        String sketches = "c:\\Data\\2016\\2016_Unbalanced_sketches\\Decaf\\75_25\\sketches\\";
        JobRunner job = new JobRunner("HWTOPNefunkcniMain");
        job.write(sketches + "256b.data", SketchBits.sketches(data, 0));
        // The queries are the first two data sketches, numbered from 100 so their locators never
        // clash with data locators 0..29.
        job.write(sketches + "oriented_for_HWT_per_partes_switched\\queries_256b.data", SketchBits.sketches(data.subList(0, 2), 100));
        // This main takes no arguments and reads and writes only fixed paths, which the job
        // directory resolves.
        job.run(sf.algorithm.HWTOP_nefunckni.Main.class, 60);
        // per sketch: an empty line, its locator, its cardinalities in 2, 4, 8 and 16 blocks
        String[] lines = job.out.split("\n");
        // split drops trailing empty strings but keeps the leading empty line, so each sketch's
        // block starts at 6 * i and its locator is at 6 * i + 1.
        assertEquals(30 * 6, lines.length);
        for (int i = 0; i < 30; i++) {
            assertEquals(String.valueOf(i), lines[6 * i + 1]);
            for (int level = 1; level <= 4; level++) {
                // Level 1..4 must list 1 << level values: 2, 4, 8, 16.
                assertEquals(1 << level, lines[6 * i + 1 + level].split(",").length);
            }
        }
        // The tree the main stored under a fixed path is restored and queried directly.
        Algorithm root = Algorithm.restoreFromFile(job.dir.resolve("c:\\Data\\2017\\2017_11_Sketch_processing\\sketches\\decaf\\Saved_dist_comps_HWTOP\\HWTOP_5.alg").toString());
        for (BitSet query : data) {
            // Every data sketch is also stored, so its nearest neighbour is at distance 0.
            assertEquals(List.of(0), knn(root, query, 1, data));
        }
    }

    /** The query (bits 0..99), then 10 sketches of its cardinality at distances 0, 2, ..., 18, the empty and the full sketch. */
    static JobRunner runOnQueryBucket(Class<?> main, int length) throws Exception {
        // Each range set(from, to) is half-open: sketch i for 1..10 covers bits i-1 .. 98+i, 100
        // bits shifted by i-1 from the query; for i = 3 that is bits 2..101, differing at 0, 1,
        // 100, 101, distance 4.
        List<BitSet> sketches = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            sketches.add(new BitSet());
            // For i = 11 the range is (0, 0), which sets nothing; for i = 12 it is (0, length),
            // the full sketch.
            sketches.get(i).set(i < 11 ? Math.max(0, i - 1) : 0, i < 11 ? 99 + Math.max(1, i) : i == 12 ? length : 0);
        }
        JobRunner job = new JobRunner(main.getSimpleName());
        // The data file holds sketches 1..12 under locators 0..11; the query file holds sketch 0
        // alone, under locator 100.
        job.write("c:\\Data\\2016_orientedSketches\\DeCAF_Profiset\\1M_" + length + "_bits.txt", SketchBits.sketches(sketches.subList(1, 13), 0));
        job.write("c:\\Data\\2016_orientedSketches\\DeCAF_Profiset\\Queries-1000_" + length + "_bits.txt", SketchBits.sketches(sketches.subList(0, 1), 100));
        return job.run(main, 60);
    }

    @Test
    public void approxAndPreciseMainsVisitOnlyTheQueryBucket() throws Exception {
        // 10 distance computations of 1 M; the approximate answer distances sum to 0 + 2 + ... + 18
        assertEquals("Saved: \n" + (100 - 10 / 10000f) + "\n\n90\n", runOnQueryBucket(SketchApproxAlgorithm.class, 205).out);
        // The precise main prints only the saved-computations line, with no distance sum after it.
        assertEquals("Saved: \n" + (100 - 10 / 10000f) + "\n", runOnQueryBucket(SketchPreciseAlgorithm.class, 256).out);
    }

    @Test
    public void preciseKnnAndRangeAnswersAreExact() throws Exception {
        List<BitSet> data = SketchBits.random(60, 32, 61);
        Algorithm alg = new SketchPreciseAlgorithm("precise");
        alg.executeOperation(new BulkInsertOperation(sketches(data)));
        for (BitSet query : SketchBits.random(5, 32, 62)) {
            List<Integer> expected = SketchBits.sortedDistances(query, data);
            // The first five sorted distances must come back in ascending order.
            assertEquals(expected.subList(0, 5), knn(alg, query, 5, data));
            // Radius 13 is inclusive: the filter below keeps d <= 13, and the answer must also be
            // sorted.
            RangeQueryOperation range = alg.executeOperation(new RangeQueryOperation(new Sketch("q", query), 13, null));
            assertEquals(expected.stream().filter(d -> d <= 13).collect(Collectors.toList()), distances(range, query, data));
        }
    }

    @Test
    public void precise2MainCountsKeysAtEachL1DistanceUpTo12() throws Exception {
        // keys of 4 blocks at L1 distance d = 0..12 from a key: points p of Z^4 with |p1| + |p2| + |p3| + |p4| = d
        long[] count = new long[13];
        // The 25^4 = 390625 points cover coordinates -12..12, which is enough because every
        // coordinate of a point with d <= 12 lies in that range.
        for (int p = 0; p < 25 * 25 * 25 * 25; p++) {
            int d = Math.abs(p % 25 - 12) + Math.abs(p / 25 % 25 - 12) + Math.abs(p / 625 % 25 - 12) + Math.abs(p / 15625 - 12);
            // Math.min keeps the index in bounds for d > 12, where the added value is 0 anyway;
            // count[0] = 1 and count[1] = 8 (±1 on one of four axes).
            count[Math.min(d, 12)] += d <= 12 ? 1 : 0;
        }
        StringBuilder expected = new StringBuilder();
        // Lines are printed only for d = 1..12, but the Pocet total below also counts the single
        // point at distance 0.
        for (int d = 1; d <= 12; d++) {
            expected.append(d).append(";").append(count[d]).append("\n");
        }
        assertEquals(expected + "Pocet: " + Arrays.stream(count).sum() + "\n", new JobRunner("SketchPreciseAlgorithm2").run(SketchPreciseAlgorithm2.class, 120).out);
    }

    @Test
    public void precise2KnnSearchWithSortingIsExact() throws Exception {
        List<BitSet> data = SketchBits.random(60, 32, 71);
        SketchPreciseAlgorithm2 alg = new SketchPreciseAlgorithm2("precise2", 4, 32);
        alg.executeOperation(new BulkInsertOperation(sketches(data)));
        for (BitSet query : SketchBits.random(5, 32, 72)) {
            assertEquals(SketchBits.sortedDistances(query, data).subList(0, 5), knn(alg, query, 5, data));
        }
    }

    @Test
    public void knnOnFewerSketchesThanKReturnsThemAll() throws Exception {
        List<BitSet> data = SketchBits.random(3, 32, 73);
        // The query is the first of two random sketches, drawn with a seed separate from the data.
        BitSet query = SketchBits.random(2, 32, 74).get(0);
        for (Algorithm alg : new Algorithm[]{new SketchPreciseAlgorithm2("p2", 4, 32), new SketchPreciseAlgorithm("p"), new SketchApproxAlgorithm("a", 4, 32)}) {
            alg.executeOperation(new BulkInsertOperation(sketches(data)));
            // Only three sketches exist for k = 5, so all three must come back sorted; the timeout
            // fails the test if a search does not end while it keeps looking for more.
            assertEquals(SketchBits.sortedDistances(query, data), assertTimeoutPreemptively(Duration.ofSeconds(20), () -> knn(alg, query, 5, data)));
        }
    }

    @Test
    public void nefunkcniRootNodeFindsTheKNearestWhenTheFirstLeafHoldsFewer() throws Exception {
        List<BitSet> data = SketchBits.random(40, 16, 75);
        // The root node gets the sketches in its constructor and again through the bulk insert;
        // its kNN answers must still match the brute-force top five of the 40 data sketches.
        Algorithm root = new sf.algorithm.HWTOP_nefunckni.RootNode(sketches(data), 3, 16);
        root.executeOperation(new BulkInsertOperation(sketches(data)));
        for (BitSet query : SketchBits.random(10, 16, 76)) {
            assertEquals(SketchBits.sortedDistances(query, data).subList(0, 5), knn(root, query, 5, data));
        }
    }
}
