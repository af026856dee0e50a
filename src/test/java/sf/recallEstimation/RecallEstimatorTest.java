/*
 * Checks RecallEstimator against a log-normal distance distribution with median 100 and
 * Hamming-distance ranks that follow a normal law, so recall has a closed form. One test runs the
 * recall job through JobRunner on written inputs and parses its blank-line separated blocks, one
 * per sketch length. The other calls the estimator directly with unscaled ranks.
 */
package sf.recallEstimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.TreeMap;

import org.apache.commons.math3.distribution.LogNormalDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.junit.jupiter.api.Test;

import sf.recallEstimation.UnivariateFunctionImpl.ProbabilitySketchBitDiffers;
import testutil.JobRunner;

public class RecallEstimatorTest {

    public static final LogNormalDistribution F = new LogNormalDistribution(Math.log(100), 0.2);

    /**
     * One line per distance 1 to 206 with the density scaled by 10^6 and rounded, also used as the
     * histogram of other job tests.
     */
    public static String distanceHistogram() {
        StringBuilder csv = new StringBuilder();
        for (int x = 1; x <= 206; x++) {
            csv.append(x).append(';').append(Math.round(1e6 * F.density(x))).append('\n');
        }
        return csv.toString();
    }

    /** p(x) = 0 up to 60 (the 10 NNs lie at about 43): their sketches equal the query's. Of a sample of 10 000
     *  objects 100 have Hamming distance 0 (rank mean 50, sigma 25) and the other 9 900 distance L. */
    static String pxWithMuSigma(int length) {
        // The first three lines are the p(x) table; the rest give one line per Hamming distance
        // with its rank mean and sigma.
        StringBuilder s = new StringBuilder("0;0\n60;0\n206;0.5\n0;50;25\n");
        for (int i = 1; i < length; i++) {
            s.append(i).append(";100;0\n");
        }
        return s.append(length).append(";5050;2475\n").toString();
    }

    @Test
    void recallGrowsWithCandidateSetSizeToOne() throws Exception {
        JobRunner r = new JobRunner("TestRecallEstimator");
        r.write("c:\\Data\\2016\\2016_Recall\\Profiset_Decaf\\Distance_distribution\\l2.csv", distanceHistogram());
        int[] lengths = {32, 64, 128, 205, 256};
        for (int length : lengths) {
            r.write("c:\\Data\\2016\\2016_Recall\\Profiset_Decaf\\Probabilities_that_bit_differs\\res_" + length + "b_10K_objects_with_mu_sigma.csv", pxWithMuSigma(length));
        }
        r.run(TestRecallEstimator.class, 60);
        String[] blocks = r.read("c:\\Data\\2016\\2016_Recall\\Vysledky_DECAF_10NN_mub_sigma_eval.csv").split("\n\n");
        assertTrue(blocks[0].startsWith("Candidate set size;bit count;recall\n"));
        for (int i = 0; i < lengths.length; i++) {
            // Drops the block header, leaving 21 result lines.
            String[] lines = blocks[i].replaceFirst("Candidate.*\n", "").split("\n");
            assertEquals(21, lines.length);
            double last = 0;
            for (String line : lines) {
                String[] f = line.split(";");
                assertEquals(lengths[i], Integer.parseInt(f[1]));
                // sample ranks scaled to 10^6 objects: mean 5000, sigma 2500
                double expected = 100 * new NormalDistribution(0, 1).cumulativeProbability((Integer.parseInt(f[0]) - 5000) / 2500.0);
                // For 5000 candidates the expected recall is 100·Φ(0) = 50.
                double recall = Double.parseDouble(f[2]);
                assertEquals(expected, recall, 1e-9, line);
                // Recall never falls as the candidate set grows, and the last line reaches 100.
                assertTrue(recall >= last);
                last = recall;
            }
            assertEquals(100, last, 1e-9);
        }
    }

    @Test
    void ranksAreTakenAsGivenWithoutScaling() {
        TreeMap<Float, Float> table = new TreeMap<>();
        table.put(0f, 0f);
        table.put(206f, 0f);
        ProbabilitySketchBitDiffers px = new ProbabilitySketchBitDiffers(table);
        // With p(x) zero at every distance, the expected 0.5 is Φ((40 - 40) / 20), built from the
        // first rank mean and sigma taken as given.
        RecallEstimator unscaled = new RecallEstimator(1_000_000, 10, 206, 12.2, 2, F, px,
                new double[]{40, 100, 300}, new double[]{20, 10, 50}, false);
        assertEquals(0.5, unscaled.estimateRecall(40), 1e-12);
    }
}
