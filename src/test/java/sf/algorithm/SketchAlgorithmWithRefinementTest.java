/*
 * Builds SketchAlgorithmWithRefinement, or its asymmetric subclass, from Properties that point at
 * pivot, CSV and sample files written into a JobRunner directory, then inserts 80
 * three-dimensional vectors. Each test compares the candidate set of a kNN query, and the
 * approximate answer refined from it, with values recomputed from DATA by SketchTestData. This is
 * also done after storing to a file and restoring, either in this JVM or in a new one through
 * RestoreAndCheck. Fixed seeds make PIVOTS, DATA and QUERY identical in every JVM, which is what
 * lets the separate process check the restored algorithm. A last test checks ball-partitioning
 * sketches bit by bit.
 */
package sf.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static sf.algorithm.SketchTestData.*;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import velverix.algorithms.Algorithm;
import velverix.objects.AbstractObject;
import velverix.objects.impl.ObjectFloatVector;
import velverix.objects.impl.ObjectFloatVectorL2;
import velverix.objects.util.RankedAbstractObject;
import velverix.operations.AnswerType;
import velverix.operations.Approximate;
import velverix.operations.GetCandidateSetOperation;
import velverix.operations.data.BulkInsertOperation;
import velverix.operations.query.ApproxKNNQueryOperation;
import velverix.operations.query.GetAllObjectsQueryOperation;
import velverix.operations.query.KNNQueryOperation;

import sf.deprecated.SketchAlgorithmWithRefinementAsymmetric;
import sf.objects.impl.Sketch;
import testutil.JobRunner;

class SketchAlgorithmWithRefinementTest {

    /**
     * 12 pivots give hyperplanePairs(12) = 12 * 11 / 2 = 66 pairs, the count given as
     * bitCandidatesCountForCorrelation below.
     */
    static final float[][] PIVOTS = vectors(12, 3, 11), DATA = vectors(80, 3, 12);
    static final float[] QUERY = vectors(1, 3, 13)[0];

    /** Algorithm over DATA: sketches of at most 60 bits out of 66 candidates, 15 candidates a query, one scan thread (ties in order). */
    static SketchAlgorithmWithRefinement create(String name, Class<?> algClass, String creator, String csv) throws Exception {
        JobRunner dir = new JobRunner(name);
        // Pivots are written with locators p0..p11, the names used in the CSV lines; the sample
        // set is 50 further vectors from seed 14.
        String[] keysValues = {"objectToSketchTranformatorClass", "sf.objects.sketchcreator.impl." + creator,
            "pivotFile", dir.write("pivots.data", text("p", PIVOTS)).toString(), "csvFileWithPivotInfo", dir.write("pivots.csv", csv).toString(),
            "sampleSetFile", dir.write("sample.gz", text("s", vectors(50, 3, 14))).toString(), "mapDBStorageFile", dir.dir.resolve("mapDB.db").toString(),
            "objectClass", ObjectFloatVectorL2.class.getName(), "finalSketchSize", "60", "bitCandidatesCountForCorrelation", "66",
            "desiredCorrelation", "0", "candidatesK", "15", "paralelization", "1", "uniquePivots", "false", "useFullMapper", "true"};
        Properties p = new Properties();
        // The array alternates key and value, so its length must stay even.
        for (int i = 0; i < keysValues.length; i += 2) {
            p.put(keysValues[i], keysValues[i + 1]);
        }
        // Both classes are built through a (String, Properties) constructor, and the cast requires
        // a subclass of SketchAlgorithmWithRefinement.
        SketchAlgorithmWithRefinement alg = (SketchAlgorithmWithRefinement) algClass.getConstructor(String.class, Properties.class).newInstance(name, p);
        // The empty prefix makes locators "0".."79", which assertRefinedAnswer parses back as DATA
        // indexes.
        alg.executeOperation(new BulkInsertOperation(objects("", DATA)));
        return alg;
    }

    static List<String> candidates(Algorithm alg) throws Exception {
        KNNQueryOperation knn = new KNNQueryOperation(new ObjectFloatVectorL2("q", QUERY), 5);
        // The candidate set size comes from the operation (15), not from k = 5, and the copy keeps
        // its order for later comparisons.
        return new ArrayList<>(alg.executeOperation(new GetCandidateSetOperation(knn, 15)).getCandidateSetLocators());
    }

    /** The approximate answer must be the k candidates nearest by the original distance. */
    static void assertRefinedAnswer(Algorithm alg, List<String> candidates) throws Exception {
        ApproxKNNQueryOperation knn = alg.executeOperation(new ApproxKNNQueryOperation(new ObjectFloatVectorL2("q", QUERY), 5,
                AnswerType.ORIGINAL_OBJECTS, 10, Approximate.LocalSearchType.ABS_OBJ_COUNT, -1));
        // sorted is stable, so candidates at equal distance keep their candidate-set order; each
        // entry reads index:distance, for example "7:3.25".
        String expected = candidates.stream().map(Integer::valueOf).sorted((a, b) -> Float.compare(dist(QUERY, DATA[a]), dist(QUERY, DATA[b])))
                .limit(5).map(i -> i + ":" + dist(QUERY, DATA[i])).collect(Collectors.joining(" "));
        List<String> answer = new ArrayList<>();
        for (Iterator<RankedAbstractObject> it = knn.getAnswer(); it.hasNext();) {
            RankedAbstractObject r = it.next();
            String loc = r.getObject().getLocatorURI();
            // The first coordinate shows the answer holds the original vector, not a sketch.
            assertEquals(DATA[Integer.parseInt(loc)][0], ((ObjectFloatVector) r.getObject()).getVectorData()[0]);
            // The printed float must equal the one dist computes, so both sides must compute the
            // distance in the same way.
            answer.add(loc + ":" + r.getDistance());
        }
        assertEquals(expected, String.join(" ", answer));
    }

    @Test
    void candidateSetHasCandidatesKSketchesApproxKNNRefinesItAndBothSurviveStoreAndRestore() throws Throwable {
        SketchAlgorithmWithRefinement alg = create("sketchalg-store", SketchAlgorithmWithRefinement.class, "GenHyperplane", hyperplanePairs(PIVOTS.length));
        List<String> candidates = candidates(alg);
        assertEquals(15, candidates.size());
        // The 15 candidates must also be distinct locators.
        assertEquals(15, candidates.stream().distinct().count());
        assertRefinedAnswer(alg, candidates);
        String path = new JobRunner("sketchalg-store-file").dir.resolve("SketchAlg.alg").toString();
        alg.storeToFile(path);
        alg.finalize();
        SketchAlgorithmWithRefinement restored = (SketchAlgorithmWithRefinement) Algorithm.restoreFromFile(path);
        // The restored algorithm must return the same candidates in the same order.
        assertEquals(candidates, candidates(restored));
        assertRefinedAnswer(restored, candidates);
        restored.finalize();
    }

    @Test
    void candidateSetHoldsTheRequestedNumberOfNearestSketches() throws Throwable {
        SketchAlgorithmWithRefinement alg = create("sketchalg-size", SketchAlgorithmWithRefinement.class, "GenHyperplane", hyperplanePairs(PIVOTS.length));
        KNNQueryOperation knn = new KNNQueryOperation(new ObjectFloatVectorL2("q", QUERY), 5);
        // A 7-candidate set must be the prefix of the 15-candidate one, so candidates come ranked
        // and the ranking does not depend on the requested count.
        assertEquals(candidates(alg).subList(0, 7), new ArrayList<>(alg.executeOperation(new GetCandidateSetOperation(knn, 7)).getCandidateSetLocators()));
        alg.finalize();
    }

    /** Restores the algorithm stored in args[0]; exits with 0 if its candidate set is args[1..] and its answer their refinement. */
    public static class RestoreAndCheck {
        /**
         * An uncaught assertion failure ends the JVM with a nonzero status, so System.exit(0) is
         * reached only when both checks pass.
         */
        public static void main(String[] args) throws Throwable {
            Algorithm alg = Algorithm.restoreFromFile(args[0]);
            List<String> candidates = candidates(alg);
            assertEquals(List.of(args).subList(1, args.length), candidates);
            assertRefinedAnswer(alg, candidates);
            System.exit(0);
        }
    }

    @Test
    void asymmetricVariantGivesCandidatesKCandidatesAlsoAfterRestoreInANewJVM() throws Throwable {
        SketchAlgorithmWithRefinement alg = create("sketchalg-asym", SketchAlgorithmWithRefinementAsymmetric.class, "GenHyperplaneAsymmetric", hyperplanePairs(PIVOTS.length));
        List<String> candidates = candidates(alg);
        assertEquals(15, candidates.stream().distinct().count());
        assertRefinedAnswer(alg, candidates);
        JobRunner job = new JobRunner("sketchalg-asym-restore");
        // The argument list is the file path first, then the expected candidates in order.
        List<String> args = new ArrayList<>(List.of(job.dir.resolve("SketchAlg.alg").toString()));
        alg.storeToFile(args.get(0));
        alg.finalize();
        args.addAll(candidates);
        job.run(RestoreAndCheck.class, 60, args.toArray(new String[0]));
        // The child's error output becomes the failure message.
        assertEquals(0, job.exitCode, job.err);
    }

    /** Ball partitioning with fewer bits than finalSketchSize keeps all of them: bit i = distance to pivot i within its radius. */
    @Test
    void creatorWithFewerBitsThanFinalSizeKeepsThemAll() throws Throwable {
        // Ten radii for the first ten of the twelve pivots, written as "p<i>;radius" lines.
        float[] radius = {4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
        StringBuilder csv = new StringBuilder();
        for (int i = 0; i < radius.length; i++) {
            csv.append("p").append(i).append(';').append(radius[i]).append('\n');
        }
        SketchAlgorithmWithRefinement alg = create("sketchalg-ball", SketchAlgorithmWithRefinement.class, "BallPartitioning", csv.toString());
        Map<String, BitSet> expected = new TreeMap<>(), actual = new TreeMap<>();
        for (int o = 0; o < DATA.length; o++) {
            BitSet bits = new BitSet();
            for (int i = 0; i < radius.length; i++) {
                // The bound is inclusive: a distance equal to the radius sets the bit.
                bits.set(i, dist(DATA[o], PIVOTS[i]) <= radius[i]);
            }
            expected.put("" + o, bits);
        }
        for (Iterator<AbstractObject> it = alg.getAllSketches(new GetAllObjectsQueryOperation(AnswerType.ORIGINAL_OBJECTS)).getAnswer(); it.hasNext();) {
            Sketch s = (Sketch) it.next();
            BitSet bits = new BitSet();
            // Reading 64 bits also requires every bit from 10 upward to be clear, because BitSet
            // equality compares all set bits.
            for (int i = 0; i < 64; i++) {
                bits.set(i, s.getBitValue(i));
            }
            // TreeMaps make the comparison independent of the order in which the sketches are
            // returned.
            actual.put(s.getLocatorURI(), bits);
        }
        assertEquals(expected, actual);
        alg.finalize();
    }

}
