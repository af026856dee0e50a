package sf.recallEstimation.UnivariateFunctionImpl;

import org.apache.commons.math3.special.Gamma;

/**
 * The probability that two sketches of bSkLength bits differ in exactly i bits when each bit differs with
 * the probability px. The bits are correlated, so the count of differing bits is taken as (b/m)·Bin(m, px)
 * with m = 2·iDim independent trials (m = 2·iDim is what the intrinsic dimensionality iDim = μ²/(2σ²) of the
 * sketches gives at px = 0.5): value(i) ∝ C(m, k)·px^k·(1−px)^(m−k) with k = i·m/b (binomial coefficient
 * through the Gamma function), normalised so that the values for i = 0..b sum to 1.
 */
public class PxbSmallBinAnalogue {

    private final double[] probs;

    public PxbSmallBinAnalogue(int bSkLength, Double sketchesIDim, double px) {
        double m = 2 * sketchesIDim;
        probs = new double[bSkLength + 1];
        double sum = 0;
        for (int i = 0; i <= bSkLength; i++) {
            double k = i * m / bSkLength;
            probs[i] = Math.exp(Gamma.logGamma(m + 1) - Gamma.logGamma(k + 1) - Gamma.logGamma(m - k + 1)
                    + xLogY(k, px) + xLogY(m - k, 1 - px));
            sum += probs[i];
        }
        for (int i = 0; i <= bSkLength; i++) {
            probs[i] /= sum;
        }
    }

    /** x·ln(y), 0 for x = 0 (also when y = 0) */
    private static double xLogY(double x, double y) {
        return x == 0 ? 0 : x * Math.log(y);
    }

    /**
     * @param i number of differing bits, 0..bSkLength
     * @return probability that the sketches differ in exactly i bits
     */
    public double value(int i) {
        return probs[i];
    }
}
