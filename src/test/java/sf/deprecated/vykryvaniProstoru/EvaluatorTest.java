/*
 * Runs the Evaluator on a one-dimensional setup with a single query and compares the CSV it writes
 * with the expected text, once per experiment. The helper builds the pivots with their ball ranges
 * and the objects with their sketches, writes into a temporary file and reads it back, so each
 * test only picks the Experiment. Every expected row starts with the object's distance to the
 * query, for example 55 for o3 at 100, and decimals are printed with a comma.
 */
package sf.deprecated.vykryvaniProstoru;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import sf.deprecated.vykryvaniProstoru.ballPartitioning.sameRanges.Experiment01;
import sf.deprecated.vykryvaniProstoru.ballPartitioning.variableRanges.Experiment02;
import sf.objects.impl.PivotsDistanceList;
import sf.objects.impl.Sketch;
import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorL2;

/**
 * Evaluator with Experiment01 and Experiment02 (Experiment03 runs in ExperimentKNNEvaluationTest).
 * 1-D objects; ten pivots at 0, 10, ..., 90; the query at 45.
 */
public class EvaluatorTest {
    @TempDir
    Path dir;

    /**
     * Pivot pi sits at 10·i, so the query at 45 is 45 from p0, 35 from p1 and 5 from p4 and p5.
     */
    private String evaluate(Experiment experiment) throws Exception {
        List<LocalAbstractObject> pivots = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            pivots.add(new ObjectFloatVectorL2("p" + i, new float[]{10 * i}));
        }
        // One range per pivot in pivot order; p2 at 20 with range 35 leaves the query a margin of
        // 35 - 25 = 10.
        float[] ranges = {60, 40, 35, 10, 0, 0, 0, 0, 45, 47};
        // Keeps the objects in the order they are put.
        Map<LocalAbstractObject, Sketch> signatureFiles = new LinkedHashMap<>();
        put(signatureFiles, "o1", 0, 0, 8, 9);
        put(signatureFiles, "o2", 50, 0, 1);
        put(signatureFiles, "o3", 100, 1, 2, 3, 9);
        put(signatureFiles, "o4", 30, 3);
        String out = dir.resolve("Deviations.csv").toString();
        new Evaluator(List.of(new ObjectFloatVectorL2("q", new float[]{45})), new PivotsDistanceList(pivots, ranges), signatureFiles, out)
                .evaluateExperiment(experiment);
        return Files.readString(Path.of(out));
    }

    /**
     * Sketch of ten bits, one per pivot, with only the listed bits set; o4 therefore has just bit
     * 3.
     */
    private static void put(Map<LocalAbstractObject, Sketch> map, String locator, float position, int... bits) {
        Sketch sketch = new Sketch(10);
        for (int bit : bits) {
            sketch.setBitValuePositive(bit);
        }
        map.put(new ObjectFloatVectorL2(locator, new float[]{position}), sketch);
    }

    @Test
    public void experiment01RanksByMinimalDeviationOfPivotTriples() throws Exception {
        // triple dev = 2(d0+d1+d2) - p01 - p02 - p12: o1 {0,8,9} 250-180 = 70; o3 min at {1,3,9} 190-160 = 30;
        // fewer than three bits: Float.MAX_VALUE, then by distance
        assertEquals("55,0;30,0;q;o3\n45,0;70,0;q;o1\n5,0;3,4028235E38;q;o2\n15,0;3,4028235E38;q;o4\n",
                evaluate(new Experiment01()));
    }

    /**
     * After the distance come the largest margin, the smallest margin and their difference: o1
     * gives 15 - 2 = 13, and o3 skips p3 and gives 10 - 2 = 8.
     */
    @Test
    public void experiment02RanksByLargestThenSmallestMarginOfTheQueryInsideTheBalls() throws Exception {
        // margins range - d(q,p): p0 15, p1 5, p2 10, p3 -5 (left out), p8 10, p9 2; no margin: max 0, min Float.MAX_VALUE
        assertEquals("45,0;15,0;2,0;13,0;q;o1\n5,0;15,0;5,0;10,0;q;o2\n55,0;10,0;2,0;8,0;q;o3\n"
                + "15,0;0,0;3,4028235E38;-3,4028235E38;q;o4\n",
                evaluate(new Experiment02()));
    }
}
