/*
 * Checks the log-normal fitting job against the histogram it reads, and checks the normalized
 * density on a grid.
 */
package sf.recallEstimation.originalDistanceDistributionApprox;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.commons.math3.distribution.LogNormalDistribution;
import org.junit.jupiter.api.Test;

import sf.recallEstimation.RecallEstimatorTest;
import testutil.JobRunner;

class TestLogNormalParamEstimationJobTest {

    @Test
    void fitsLogNormalDensityToDistanceHistogram() throws Exception {
        LogNormalDistribution g = RecallEstimatorTest.F;
        JobRunner r = new JobRunner("TestLogNormalParamEstimation");
        r.write("c:\\Data\\2016\\2016_Recall\\Distance_distribution\\l2.csv", RecallEstimatorTest.distanceHistogram());
        String[] lines = r.run(TestLogNormalParamEstimation.class, 60).out.split("\n");
        // One density value per distance 1 to 206, with line x - 1 holding x.
        assertEquals(206, lines.length);
        for (int x = 1; x <= 206; x++) {
            assertEquals(g.density(x), Double.parseDouble(lines[x - 1]), 2e-4, "x=" + x);
        }
        // Near the peak at 100 the fit must be within 1 percent.
        assertEquals(g.density(100), Double.parseDouble(lines[99]), 0.01 * g.density(100));
    }

    @Test
    void normalizedDensitySumsToOneOverTheGrid() {
        // density of log-normal(ln 100, 0.2) on 1, 3, ..., 205
        LogNormalDistributionWithNormalization f = new LogNormalDistributionWithNormalization(Math.log(100), 0.2, 1, 206, 2);
        double sum = 0;
        for (int x = 1; x < 206; x += 2) {
            sum += f.value(x);
        }
        // The 103 values at odd x from 1 to 205 must sum to 1.
        assertEquals(1, sum, 1e-9);
    }
}
