/*
 * Fits mu and sigma from a fixed CSV file. It then prints the fitted log-normal density at each
 * stored x, one value per line in file order.
 */
package sf.recallEstimation.originalDistanceDistributionApprox;

import org.apache.commons.math3.distribution.LogNormalDistribution;

public class TestLogNormalParamEstimation {
  public static void main(String[] args) {

    String csvFile = "c:\\Data\\2016\\2016_Recall\\Distance_distribution\\l2.csv";

    LognormalParamEstimator paramEstimator = new LognormalParamEstimator(csvFile);
    double[] muSigma = paramEstimator.estimateMuSigma();

    LogNormalDistribution f = new LogNormalDistribution(muSigma[0], muSigma[1]);

    int count = paramEstimator.getValuesCount();
    for (int i = 0; i < count; i++) {
      double x = paramEstimator.getX(i);
      double y = paramEstimator.getY(i);
      double est = f.density(x);
      System.out.println(est);
    }

  }

}
