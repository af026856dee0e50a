package sf.recallEstimation.UnivariateFunctionImpl;

import java.util.Arrays;
import java.util.Map;
import java.util.SortedMap;

import org.apache.commons.math3.analysis.UnivariateFunction;

/**
 * p(x): the probability that a bit of the sketches of two objects differs, with respect to their original
 * distance x. It is the measured table distance;probability (e.g. from {@code PxEvaluator.parse}), linearly
 * interpolated between its points and kept at the first (last) value before (after) them.
 */
public class ProbabilitySketchBitDiffers implements UnivariateFunction {

    private final double[] xs;
    private final double[] ps;

    public ProbabilitySketchBitDiffers(SortedMap<Float, Float> plotXY) {
        xs = new double[plotXY.size()];
        ps = new double[plotXY.size()];
        int i = 0;
        for (Map.Entry<Float, Float> e : plotXY.entrySet()) {
            xs[i] = e.getKey();
            ps[i++] = e.getValue();
        }
    }

    @Override
    public double value(double x) {
        int i = Arrays.binarySearch(xs, x);
        if (i >= 0) {
            return ps[i];
        }
        i = -i - 1; // xs[i - 1] < x < xs[i]
        if (i == 0 || i == xs.length) {
            return ps[i == 0 ? 0 : xs.length - 1];
        }
        return ps[i - 1] + (ps[i] - ps[i - 1]) * (x - xs[i - 1]) / (xs[i] - xs[i - 1]);
    }
}
