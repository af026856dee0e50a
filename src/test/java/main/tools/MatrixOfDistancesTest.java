/*
 * Writes one query file and one pivot file at the paths MatrixOfDistances reads, runs the job
 * through JobRunner, and parses its semicolon-separated CSV. Each cell is then compared, within
 * 1e-5, with an SQFD distance worked out by hand.
 */
package main.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import testutil.JobRunner;

/** The matrix of SQFD distances between the queries and the pivots. */
public class MatrixOfDistancesTest {

    @Test
    public void matrixHoldsSqfdDistancesOfEachQueryToEachPivot() throws Exception {
        String dir = "c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\SQFD\\";
        JobRunner job = new JobRunner("MatrixOfDistances");
        // Each object is a list of weight:x,y entries separated by ';'. q2 splits its weight
        // evenly between the centroids (0,0) and (3,4), which lie 5 apart.
        job.write(dir + "queryset-sqfd-1000.data", "#objectKey q1\n1.0:0,0\n#objectKey q2\n0.5:0,0;0.5:3,4\n");
        job.write(dir + "pivots-reallyrandom-65536.data", "#objectKey p1\n1.0:3,4\n#objectKey p2\n1.0:0,0\n");
        job.run(MatrixOfDistances.class, 60);
        String[] rows = job.read(dir + "Dists_queryset-sqfd-1000_pivots-reallyrandom-65536.csv").split("\n");
        assertEquals("Columns: pivots-reallyrandom-65536, Rows: queryset-sqfd-1000;p1;p2;", rows[0]);
        // sqrt of (w, -v) A (w, -v)^T; centroid similarity 1 / (1 + L2): 1 for equal centroids, 1/6 at distance 5
        double far = 1.0 / 6;
        // Worked through for q2 against p1: the w-part gives 0.25*(1+1+2/6), the v-part gives 1,
        // and the cross term gives -(0.5/6+0.5)*2. The sum is 0.5-0.5/6. By symmetry p2 gives the
        // same value. For q1 against p2 the centroids are equal, so the distance is 0.
        double[][] expected = {{Math.sqrt(1 + 1 - 2 * far), 0}, {Math.sqrt(0.5 - 0.5 * far), Math.sqrt(0.5 - 0.5 * far)}};
        // The header row comes first, then one row per query, so the rows stay in query file
        // order.
        assertEquals(3, rows.length);
        for (int r = 0; r < 2; r++) {
            String[] cells = rows[r + 1].split(";");
            assertEquals("q" + (r + 1), cells[0]);
            assertEquals(expected[r][0], Float.parseFloat(cells[1]), 1e-5);
            assertEquals(expected[r][1], Float.parseFloat(cells[2]), 1e-5);
        }
    }
}
