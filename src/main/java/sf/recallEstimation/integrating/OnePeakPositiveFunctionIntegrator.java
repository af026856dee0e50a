package sf.recallEstimation.integrating;

import org.apache.commons.math3.analysis.integration.BaseAbstractUnivariateIntegrator;

/**
 * Integrates a non-negative function with one peak (a density such as the log-normal one) over [lower, upper].
 * The peak is located on a grid over the function's support [min, max] given to the constructor, the interval
 * is split there (so that a narrow peak is not missed) and each part is integrated by Romberg's method
 * (trapezoids with 2^i panels, extrapolated) until two estimates agree to the relative accuracy 1e-12 or the
 * absolute accuracy 1e-15 (at most 2^30 panels), exact enough for a bisection on n·integral = k.
 */
public class OnePeakPositiveFunctionIntegrator extends BaseAbstractUnivariateIntegrator {

    private static final int GRID = 1000;
    private static final int MAX_STAGES = 30;

    private final double supportMin;
    private final double supportMax;

    public OnePeakPositiveFunctionIntegrator(double min, double max) {
        super(1e-12, DEFAULT_ABSOLUTE_ACCURACY);
        this.supportMin = min;
        this.supportMax = max;
    }

    @Override
    protected double doIntegrate() {
        double peak = supportMin;
        double peakValue = computeObjectiveValue(peak);
        for (int i = 1; i <= GRID; i++) {
            double x = supportMin + i * (supportMax - supportMin) / GRID;
            double v = computeObjectiveValue(x);
            if (v > peakValue) {
                peak = x;
                peakValue = v;
            }
        }
        double split = Math.max(getMin(), Math.min(getMax(), peak));
        return romberg(getMin(), split) + romberg(split, getMax());
    }

    private double romberg(double a, double b) {
        if (a >= b) {
            return 0;
        }
        double[] previous = {(b - a) * (computeObjectiveValue(a) + computeObjectiveValue(b)) / 2};
        for (int i = 1; ; i++) {
            long n = 1L << (i - 1); // new midpoints of this stage
            double h = (b - a) / (2 * n);
            double sum = 0;
            for (long j = 0; j < n; j++) {
                sum += computeObjectiveValue(a + (2 * j + 1) * h);
            }
            double[] current = new double[i + 1];
            current[0] = previous[0] / 2 + sum * h;
            for (int k = 1; k <= i; k++) {
                current[k] = current[k - 1] + (current[k - 1] - previous[k - 1]) / (Math.pow(4, k) - 1);
            }
            double delta = Math.abs(current[i] - previous[i - 1]);
            if (i >= getMinimalIterationCount() && (delta <= getRelativeAccuracy() * Math.abs(current[i])
                    || delta <= getAbsoluteAccuracy() || i == MAX_STAGES)) {
                return current[i];
            }
            previous = current;
        }
    }
}
