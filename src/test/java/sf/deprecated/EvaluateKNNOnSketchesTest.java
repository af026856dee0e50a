/*
 * Writes pivots, queries, a pivot-pair CSV and three stored 64-bit sketches into the fixed paths
 * the EvaluateKNNOnSketches main reads. It then runs the main and compares its results file with
 * expected text built here. That text comes from each query's sketch, computed with
 * SketchTestData.sketch over the same pairs, and its Hamming distance to each stored sketch.
 */
package sf.deprecated;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.BitSet;
import java.util.List;
import org.junit.jupiter.api.Test;
import sf.algorithm.SketchBits;
import sf.algorithm.SketchTestData;
import testutil.JobRunner;

/**
 * The Hamming distance of each query's 64-bit sketch (pivot pairs from the CSV) to every stored sketch.
 */
public class EvaluateKNNOnSketchesTest {

    @Test
    public void printsDistanceOfEachQuerySketchToAllSketches() throws Exception {
        String mpeg7 = "c:\\Data\\2015_Doktorske\\Desc\\cophir\\mpeg7\\";
        float[][] pivots = SketchTestData.vectors(130, 3, 8);
        float[][] queries = SketchTestData.vectors(2, 3, 9);
        List<BitSet> data = SketchBits.random(3, 64, 10);
        int[][] pairs = new int[64][];
        StringBuilder csv = new StringBuilder();
        for (int i = 0; i < 64; i++) {
            // pivots used in two pairs each
            pairs[i] = new int[]{2 * i + 3, 2 * i + 1};
            csv.append(pairs[i][0]).append(";").append(pairs[i][1]).append("\n");
        }
        JobRunner job = new JobRunner("EvaluateKNNOnSketches");
        job.write(mpeg7 + "pivots-512-random.data", SketchTestData.text("", pivots));
        // Prefix "90" gives the query locators 900 and 901 that the expected text prints.
        job.write(mpeg7 + "queryset-cophir-1000.data", SketchTestData.text("90", queries));
        job.write(mpeg7 + "pivots_filtered_hyperplane\\512_random\\UncorrelatedPivots_64_pairs.csv", csv.toString());
        job.write("c:\\Data\\2016\\Filtrovani_MIndexu\\Cophir\\Sketches\\sketches-20010.data", SketchBits.sketches(data, 0));
        job.run(EvaluateKNNOnSketches.class, 60);

        StringBuilder expected = new StringBuilder();
        for (int q = 0; q < 2; q++) {
            BitSet sketch = SketchTestData.sketch(queries[q], pivots, pairs);
            expected.append("query=").append(900 + q).append("\n");
            for (int i = 0; i < 3; i++) {
                // Distances are printed as floats, in stored-sketch order 0, 1, 2, each followed
                // by its locator.
                expected.append(i == 0 ? "" : ", ").append((float) SketchBits.ham(sketch, data.get(i))).append(": ").append(i);
            }
            expected.append("\n");
        }
        assertEquals(expected.toString(), job.read("results_20010"));
    }
}
