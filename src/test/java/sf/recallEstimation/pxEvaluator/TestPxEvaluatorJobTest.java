/*
 * Runs the p(x) evaluation job on one-dimensional pivots, query and data, so each object's bits
 * either all equal the query's or all differ from them. Only a few buckets of the output are
 * compared.
 */
package sf.recallEstimation.pxEvaluator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import testutil.JobRunner;

class TestPxEvaluatorJobTest {

    @Test
    void printsShareOfDifferingBitsPerDistanceBucket() throws Exception {
        JobRunner r = new JobRunner("TestPxEvaluator");
        // all 60 bits: closer to pivot a (-1) than to b (1); the query at -1 has them set
        r.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\pivots-random-2560.data", "#objectKey a\n-1\n#objectKey b\n1\n");
        // Sixty bit definitions, all on the same pivot pair a, b.
        r.write("c:\\Data\\2016\\2016_Unbalanced_sketches\\Decaf\\80_20\\pivots\\PivotsCorrelatedTo-0.25_length_256_pairs.csv", "a;b\n".repeat(60));
        r.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-1000-query.data", "#objectKey q\n-1\n");
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < 25; i++) { // distance 0.5 (same bits), 3 (all bits differ), 5 (10 pairs only: bucket left 0)
            data.append("#objectKey n").append(i).append("\n-0.5\n#objectKey f").append(i).append("\n2\n");
            data.append(i < 10 ? "#objectKey g" + i + "\n4\n" : "");
        }
        r.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-100K.data.gz", data.toString());
        r.run(TestPxEvaluator.class, 60);
        String[] lines = r.read("c:\\Data\\2017\\2017_Voronoi_Sketches\\px_evaluations\\px_sketches100K_pivots_100000obj_512p.csv").split("\n");
        assertEquals(106, lines.length); // x = 0..210 step 2
        assertEquals("0.0;0 2.0;1.0 4.0;0.0 6.0;0 210.0;0", String.join(" ", lines[0], lines[1], lines[2], lines[3], lines[105]));
    }
}
