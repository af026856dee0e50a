package sf.recallEstimation.hamThresholdEstimation;

import org.apache.commons.math3.analysis.UnivariateFunction;

import sf.recallEstimation.UnivariateFunctionImpl.PxbSmallBinAnalogue;

/**
 * Maps a Hamming threshold t to an original distance x: the largest x in [0, maxDistance] for which the sketches
 * of objects at distance x differ in at most t bits with the probability thresholdPcum, i.e.
 * P(h ≤ t | x) = Σ_{i ≤ t} PxbSmallBinAnalogue(length, iDim, p(x)).value(i) = thresholdPcum, found by bisection
 * (P(h ≤ t | x) falls with x). It is exactly maxDistance when P(h ≤ t | maxDistance) ≥ thresholdPcum.
 */
public class MapperDistDToHammingThresholdT {

    private final double maxDistance;
    private final Double sketchesIDim;
    private final int length;
    private final UnivariateFunction px;
    private final double thresholdPcum;

    public MapperDistDToHammingThresholdT(double maxDistance, Double sketchesIDim, int length,
            UnivariateFunction px, double thresholdPcum) {
        this.maxDistance = maxDistance;
        this.sketchesIDim = sketchesIDim;
        this.length = length;
        this.px = px;
        this.thresholdPcum = thresholdPcum;
    }

    public double findXMappedToT(int t) {
        if (probabilityUpToT(maxDistance, t) >= thresholdPcum) {
            return maxDistance;
        }
        double lower = 0;
        double upper = maxDistance;
        while (upper - lower > 1e-12 * maxDistance) {
            double middle = (lower + upper) / 2;
            if (probabilityUpToT(middle, t) >= thresholdPcum) {
                lower = middle;
            } else {
                upper = middle;
            }
        }
        return lower;
    }

    /** P(h ≤ t | x) */
    private double probabilityUpToT(double x, int t) {
        PxbSmallBinAnalogue pxb = new PxbSmallBinAnalogue(length, sketchesIDim, px.value(x));
        double sum = 0;
        for (int i = 0; i <= t; i++) {
            sum += pxb.value(i);
        }
        return sum;
    }
}
