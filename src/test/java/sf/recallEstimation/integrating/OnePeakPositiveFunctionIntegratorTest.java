/*
 * Checks OnePeakPositiveFunctionIntegrator on 0 to 206 against known cumulative probabilities,
 * including a peak far narrower than the interval.
 */
package sf.recallEstimation.integrating;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.commons.math3.distribution.LogNormalDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.junit.jupiter.api.Test;

class OnePeakPositiveFunctionIntegratorTest {

    @Test
    void integratesNarrowPeaksAndFarTailsToTheCumulativeProbability() {
        OnePeakPositiveFunctionIntegrator integrator = new OnePeakPositiveFunctionIntegrator(0, 206);
        NormalDistribution narrow = new NormalDistribution(150.3, 0.05);
        // Standard deviation 0.05 at 150.3: the whole mass must come out as 1, and the mass up to
        // the mean as exactly half.
        assertEquals(1, integrator.integrate(Integer.MAX_VALUE, narrow::density, 0, 206), 1e-10);
        assertEquals(0.5, integrator.integrate(Integer.MAX_VALUE, narrow::density, 100, 150.3), 1e-10);
        LogNormalDistribution f = new LogNormalDistribution(Math.log(100), 0.2);
        for (double x : new double[]{42.6, 80, 130}) {
            double cdf = f.cumulativeProbability(x);
            // The tolerance is relative to the CDF, so the small far tail at 42.6 must match as
            // closely as the others.
            assertEquals(cdf, integrator.integrate(Integer.MAX_VALUE, f::density, 0, x), 1e-9 * cdf);
        }
    }
}
