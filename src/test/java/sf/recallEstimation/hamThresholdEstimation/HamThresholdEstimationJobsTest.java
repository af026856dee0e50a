/*
 * Runs the Hamming threshold jobs through JobRunner and also calls the threshold estimator
 * directly. With a constant p(x) of 0.5 and the shared log-normal histogram, the x0 printed per
 * sketch length is checked against the log-normal quantile, and the per-b columns are checked
 * against each other. The threshold-table job must write rising rows, and a set smaller than k
 * must give the maximum distance.
 */
package sf.recallEstimation.hamThresholdEstimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.apache.commons.math3.distribution.LogNormalDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.junit.jupiter.api.Test;

import sf.recallEstimation.RecallEstimatorTest;
import testutil.JobRunner;

class HamThresholdEstimationJobsTest {

    @Test
    void findsX0WithKNeighboursAndComplementaryColumnsAtHalf() throws Exception {
        JobRunner r = new JobRunner("TestHammingThresholdEstimatorBasedOnDistanceDensity");
        String dir = "c:\\Data\\2016\\2016_Recall_Estimation\\Profiset_Decaf\\";
        r.write(dir + "Distance_distribution\\l2.csv", RecallEstimatorTest.distanceHistogram());
        int[] lengths = {32, 64, 128, 205, 256};
        for (int length : lengths) { // p(x) = 0.5: p(x0, b) and the filtered fraction use the same distribution
            r.write(dir + "Probabilities_that_bit_differs\\res_" + length + "b_10K_objects_with_mu_sigma.csv", "0;0.5\n206;0.5\n");
        }
        String[] blocks = r.run(TestHammingThresholdEstimatorBasedOnDistanceDensity.class, 60).out.split("\n\n");
        // 10^6 * F(x0) = 10 for the log-normal(ln 100, 0.2) the histogram follows
        double x0 = Math.exp(Math.log(100) + 0.2 * new NormalDistribution(0, 1).inverseCumulativeProbability(1e-5));
        for (int i = 0; i < lengths.length; i++) {
            String[] lines = blocks[i].replaceFirst("Candidate.*\n", "").split("\n");
            assertTrue(lines[0].startsWith("Sketch length=" + lengths[i] + ";x0="), lines[0]);
            assertEquals(x0, Double.parseDouble(lines[0].split("x0=")[1]), 0.1);
            // The length line, one further line, then one line for each b from 0 to the sketch
            // length.
            assertEquals(lengths[i] + 3, lines.length);
            for (int b = 0; b <= lengths[i]; b++) {
                String[] f = lines[b + 2].split(";");
                // The two columns of each b line add up to 1.
                assertEquals(1, Double.parseDouble(f[0]) + Double.parseDouble(f[1]), 1e-12);
            }
            // At b equal to the sketch length, the first column reaches 1.
            assertEquals(1, Double.parseDouble(lines[lengths[i] + 2].split(";")[0]), 1e-12);
        }
    }

    @Test
    void writesThresholdTablesEndingAtMaxDistance() throws Exception {
        JobRunner r = new JobRunner("CreateMapDistDToHamDistThreshold");
        int[] lengths = {32, 48, 64, 160, 256};
        for (int length : lengths) {
            r.write("c:\\Data\\2016\\2016_Recall_Estimation\\Cophir_MPEG7\\Probabilities_that_bit_differs\\sapir3_hladke\\res_" + length + "b_10K_objects.csv", "0;0\n6;0.5\n");
        }
        r.run(CreateMapDistDToHamDistThreshold.class, 60);
        for (int length : lengths) {
            for (String pcum : new String[]{"0.5", "0.55", "0.6"}) {
                String[] lines = r.read("c:\\Data\\2017\\Secondary_filtering\\Journal_experiments\\Cophir\\Threshold_tables\\" + length + "b_" + pcum + "pcum.csv").split("\n");
                double last = -1;
                for (int t = 0; t < lines.length; t++) {
                    String[] f = lines[t].split(";");
                    // Row t holds Hamming threshold t; distances rise strictly, and the last is
                    // exactly 6, the end of the p(x) table.
                    assertEquals(t, Integer.parseInt(f[1]));
                    double x = Double.parseDouble(f[0]);
                    assertTrue(x > last && x <= 6, lines[t]);
                    last = x;
                }
                assertEquals(6.0, last);
            }
        }
    }

    @Test
    void x0OfASetSmallerThanKIsTheMaxDistance() {
        LogNormalDistribution f = new LogNormalDistribution(Math.log(100), 0.2);
        double x0 = assertTimeoutPreemptively(Duration.ofSeconds(20),
                () -> new HammingGlobalThresholdEstimatorBasedOnDistanceDensity(5, 10, 206, 12.2, 32, f::density, x -> 0.5).getX0());
        assertEquals(206, x0, 1e-9);
    }
}
