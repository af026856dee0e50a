/*
 * Fits a log-normal distribution to a distance distribution given as x values with weights. The
 * data come from a two-column CSV read through Tools, or from arrays. The weighted mean and
 * variance of x are turned into mu and sigma by moment matching. Callers can read the stored
 * points back by index.
 */
package sf.recallEstimation.originalDistanceDistributionApprox;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.Variance;

/**
 * Load the csv file with data and evaluate sigma and mu of lognormal
 * distribution
 */
public class LognormalParamEstimator {
  private double[] ddX;
  private double[] ddY;

  /**
   * Initialize the estimator with file that contains distance distribution
   *
   * @param csvDistanceDistributionFile
   */
  public LognormalParamEstimator(String csvDistanceDistributionFile) {
    parse(csvDistanceDistributionFile);
  }

  /**
   * Stores the given array references; ddX and ddY are expected to have the same length.
   */
  public LognormalParamEstimator(double[] ddX, double[] ddY) {
    this.ddX = ddX;
    this.ddY = ddY;
  }

  /**
   * The first CSV column becomes ddX and the second becomes ddY. If the second column is shorter
   * than the first, get(i) throws.
   */
  private void parse(String csvDistanceDistributionFile) {
    List<String>[] parseCsv = Tools.parseCsvKeysValues(csvDistanceDistributionFile);

    List<String> keys = parseCsv[0];
    List<String> values = parseCsv[1];

    int count = keys.size();
    ddX = new double[count];
    ddY = new double[count];
    for (int i = 0; i < count; i++) {
      ddX[i] = Double.parseDouble(keys.get(i));
      ddY[i] = Double.parseDouble(values.get(i));
    }

  }

  private double evaluateDDMeanValue() {
    Mean m = new Mean();
    // Weighted mean of ddX, with ddY as the weights.
    return m.evaluate(ddX, ddY);
  }

  private double evaluateDDVarianceValue() {
    Variance v = new Variance();
    // Weighted variance of ddX with weights ddY; Variance is bias-corrected by default.
    return v.evaluate(ddX, ddY);
  }

  public double[] estimateMuSigma() {
    double m = evaluateDDMeanValue();
    double v = evaluateDDVarianceValue();

    Logger.getLogger(LognormalParamEstimator.class.getName()).log(Level.INFO, "Mean: {0}, variance: {1}, standard dev: {2}", new Object[]{m, v, Math.sqrt(v)});
    // Moment matching: frac = 1 + v/m², mu = ln(m/√frac) and sigma = √ln(frac). For example, m = 1
    // and v = 3 give frac = 4, mu ≈ -0.693 and sigma ≈ 1.177. A mean of zero makes frac infinite
    // or NaN.
    double frac = 1 + (v / (m * m));
    double mu = Math.log(m / Math.sqrt(frac));
    double sigma = Math.sqrt(Math.log(frac));

    Logger.getLogger(LognormalParamEstimator.class.getName()).log(Level.INFO, "Mu: {0}, sigma: {1}", new Object[]{mu, Double.toString(sigma)});

    return new double[]{mu, sigma};
  }

  public int getValuesCount() {
    return ddX.length;
  }

  public double getX(int pos) {
    return ddX[pos];
  }

  public double getY(int pos) {
    return ddY[pos];
  }

}
