/*
 * Wraps a log-normal density so that its values, sampled on the grid min, min+step, min+2·step,
 * ... below max, sum to one. The constructor sums the density over that grid once, and value
 * scales each density by the reciprocal of that sum.
 */
package sf.recallEstimation.originalDistanceDistributionApprox;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.distribution.LogNormalDistribution;
import org.apache.commons.math3.exception.NotStrictlyPositiveException;

public class LogNormalDistributionWithNormalization implements UnivariateFunction {
  private final LogNormalDistribution logNormalDistr;
  private final double normConstant;

  public LogNormalDistributionWithNormalization(double scale, double shape, double min, double max, double stepDistance) throws NotStrictlyPositiveException {
    this.logNormalDistr = new LogNormalDistribution(scale, shape);
    this.normConstant = initNormConstant(min, max, stepDistance);
  }

  /**
   * Sums the density at cur = min, min+step, ... while cur < max; for example, min 0, max 1 and
   * step 0.5 sample 0 and 0.5. An empty grid or an all-zero sum gives 1/0, which is positive
   * infinity.
   */
  private double initNormConstant(double min, double max, double step) {
    double sum = 0.0;
    for (double cur = min; cur < max; cur += step) {
      sum += this.logNormalDistr.density(cur);
    }
    return 1.0 / sum;
  }

  @Override
  public double value(double x) {
    double ret = this.logNormalDistr.density(x) * this.normConstant;
    return ret;
  }

}
