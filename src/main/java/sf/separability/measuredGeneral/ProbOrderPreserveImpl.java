package sf.separability.measuredGeneral;

import java.util.Map;

import sf.separability.SepDistsx1x2InHammSpace;

public class ProbOrderPreserveImpl extends SepDistsx1x2InHammSpace {

  private final Map<Integer, Double> distanceXDensity;
  private final Map<Integer, double[][]> conditionalDistribsForXIntervals;

  private final float step;

  public ProbOrderPreserveImpl(Map<Integer, Double> distanceXDensity,
          Map<Integer, double[][]> conditionalDistribsForXIntervals, float step) {
    this.conditionalDistribsForXIntervals = conditionalDistribsForXIntervals;
    this.distanceXDensity = distanceXDensity;
    this.step = step;
  }

  /**
   * It is guaranteed, that y >= x.
   *
   * @param x number of a first bucket
   * @param y number of a second bucket
   * @return probability that y-x > 0 on buckets representing these
   * distances using the conditional distribution PDF(h|x) and PDF(h|y)
   */
  @Override
  public double value(double x, double y) {
    if (y < x) {
      throw new IllegalArgumentException("Wrong parameters for an integral: " + x + ", " + y);
    }
    int idx1 = (int) x;
    int idx2 = (int) y;
    int lambda = conditionalDistribsForXIntervals.get(0)[0].length - 1;

    double ret = 0;
    // Equal buckets are rejected here, while ProbOrderSwapImpl accepts them.
    if (idx1 == idx2) {
      throw new IllegalArgumentException("Wrong parameters for an integral: " + x + ", " + y);
    }
    // for b = 0 there is no smaller Hamming distance, so the term is 0
    for (int b = 1; b <= lambda; b++) {
      // Adds P(h=b | y) times CDF(h<=b-1 | x): the chance that y's Hamming distance is strictly
      // larger. With x's PDF (1,0) and y's PDF (0,1) the result is 1. A zero-filled bucket yields
      // 0.
      ret += conditionalDistribsForXIntervals.get(idx2)[0][b] * conditionalDistribsForXIntervals.get(idx1)[1][b-1];
    }
    return ret;
  }

}
