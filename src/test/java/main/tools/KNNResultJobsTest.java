/*
 * Tests three programs that read ground-truth files of kNN answers. The query helper writes a
 * "query=" line followed by a neighbour line whose distances rise by 1 from a base. Each test
 * writes such files under the fixed names the program reads, runs it, and checks its output or the
 * filtered files it writes.
 */
package main.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import testutil.JobRunner;

/**
 * The jobs that read KNN result files (ground truths).
 */
public class KNNResultJobsTest {

    /** One query line and its neighbour line with distances base, base+1, ... (count neighbours, locators from firstNeighbour). */
    static String query(String locator, float base, int count, int firstNeighbour) {
        StringBuilder sb = new StringBuilder("query=" + locator + "\n");
        for (int i = 0; i < count; i++) {
            // For example, query("1", 0f, 3, 100) gives the neighbour line "0.0: 100, 1.0: 101,
            // 2.0: 102". The first entry has no leading separator.
            sb.append(i == 0 ? "" : ", ").append(base + i).append(": ").append(firstNeighbour + i);
        }
        return sb.append("\n").toString();
    }

    @Test
    public void averageDistToKNNAveragesThe1st10thAnd100thDistance() throws Exception {
        JobRunner job = new JobRunner("AverageDistToKNN");
        // The two queries differ by 2 at every rank, so each printed average is the first query's
        // distance plus 1.
        job.write("c:\\Data\\2017\\2017_Separability\\Experiments\\SIFT\\data\\ground-truth-1000000_my.txt",
                query("1", 0f, 100, 100) + query("2", 2f, 100, 100));
        job.run(AverageDistToKNN.class, 60);
        // query 1: 0, 9, 99; query 2: 2, 11, 101
        assertEquals("1.0\n10.0\n100.0", job.out.trim());
    }

    @Test
    public void distancesToKNNMakesHistogramOfThe11thDistance() throws Exception {
        JobRunner job = new JobRunner("DistancesToKNN");
        job.write("c:\\Data\\2016\\Filtrovani_MIndexu\\Cophir\\groundtruth-1M-q1000.txt",
                query("1", 0.5f, 11, 100) + query("2", 0.51f, 11, 100) + query("3", 1f, 11, 100));
        job.run(DistancesToKNNForDifferentQueriesDistribution.class, 60);
        // 11th distances 10.5, 10.51 and 11.0 in bins of 0.02
        String[] lines = job.out.trim().split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].endsWith(";2") && lines[0].startsWith("10.5"), lines[0]);
        assertTrue(lines[1].endsWith(";1") && lines[1].startsWith("11"), lines[1]);
    }

    @Test
    public void filterKeepsOnlyQueriesWith11thDistanceInRange() throws Exception {
        JobRunner job = new JobRunner("FilterGroundTruth");
        String gt = "c:\\Data\\2017\\Secondary_filtering\\ground_truth_filtered\\groundtruth-1M-q1000.txt";
        job.write(gt, query("1", 36f, 11, 100) + query("2", 40f, 11, 100) + query("3", 35f, 11, 100));
        // The results folder is created before the approximate results are written into it.
        Files.createDirectories(job.dir.resolve("c:\\Data\\2017\\Secondary_filtering\\results_filtered\\28560\\"));
        // The approximate results list the queries in the order 3, 2, 1. The filtered copy is
        // expected in the order 1, 3, the order of the ground truth.
        job.write("c:\\Data\\2017\\Secondary_filtering\\results_filtered\\28560\\/approx-k10accessed500.txt",
                query("3", 1f, 2, 100) + query("2", 2f, 2, 100) + query("1", 3f, 2, 100));
        job.run(FilterGroundTruthAndResultsOnlySpecificQueries.class, 60);
        // the 11th distances are 46, 50 and 45: queries 1 and 3 stay
        assertEquals(query("1", 36f, 11, 100) + query("3", 35f, 11, 100),
                job.read("Filtered_10NN_from45.0to47.0" + gt.replace("q1000", "q2")));
        assertEquals(query("1", 3f, 2, 100) + query("3", 1f, 2, 100), job.read(
                "c:\\Data\\2017\\Secondary_filtering\\results_filtered\\28560\\/Filtered_10NN_from45.0to47.0approx-k10accessed500.txt"));
    }
}
