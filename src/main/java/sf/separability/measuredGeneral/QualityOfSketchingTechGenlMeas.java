/*
 * Groups object pairs into buckets by their measured distance and builds, per bucket, a histogram
 * and cumulative distribution of the Hamming distances between the pair's sketches. One map holds
 * these arrays and is passed to three bivariate functions built in the constructor, so the map
 * must be filled first. evaluateDensityOfDistX yields the bucket density PDF(x) that callers pass
 * to the evaluate methods. Those methods scan bucket pairs in increasing order and stop once the
 * processed density reaches thT, averaging the order-swap probability or the Hellinger distance.
 */
package sf.separability.measuredGeneral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import velverix.objects.LocalAbstractObject;

import org.apache.commons.math3.analysis.BivariateFunction;

import sf.objects.impl.Sketch;
import sf.separability.QualityOfSketchingTechnique;
import sf.separabilityMeasured.QualityOfSketchingTechniqueMeasured;

/**
 * Processing of measured data
 *
 */
public class QualityOfSketchingTechGenlMeas extends QualityOfSketchingTechnique {

  /**
   * A normalized PDF(x) sums to 1, so this default threshold lets the evaluate loops go over the
   * whole density.
   */
  public static final Float IMPLICIT_T = 1f;
  private final double thT;

  /**
   * If t is not strictly greater than 0, then all t's will be used.
   */
  public QualityOfSketchingTechGenlMeas(Map<Integer, Double> distanceXDensity,
          Map<String[], Float> distsOnData, String sketchesPath, int sketchLength, double cumulativeThresholdT, int countOfIntervals, float stepSize) {
    // The range covered by all buckets, e.g. 20 intervals of 0.5 give 10; distances at or beyond
    // it are ignored.
    super(stepSize * countOfIntervals);

    if (cumulativeThresholdT <= 0) {
      thT = IMPLICIT_T;
    } else {
      thT = cumulativeThresholdT;
    }

    // Static counter, reset here so the log below reports only buckets dropped while this
    // instance's histograms were built.
    skippedBuckets = 0;

    // Must precede the three constructors below, which keep a reference to this map.
    conditionalDistribsForXIntervals = conditionalDistributionOfHamDist(distsOnData, sketchesPath, countOfIntervals, sketchLength, stepSize);
    Logger.getLogger(QualityOfSketchingTechGenlMeas.class.getName()).log(Level.INFO, "Skipped {0} buckets due to a low number of objects in it", skippedBuckets);

    probOrderPreserve = new ProbOrderPreserveImpl(distanceXDensity, conditionalDistribsForXIntervals, stepSize);
    probOrderSwap = new ProbOrderSwapImpl(distanceXDensity, conditionalDistribsForXIntervals, stepSize);
    hellingerDist = new HellingerDistImpl(distanceXDensity, conditionalDistribsForXIntervals, stepSize);
  }

  /**
   * Gives the probability that the lower bucket's Hamming distance is below the higher one's.
   */
  private final BivariateFunction probOrderPreserve;
  /**
   * Gives the probability that the lower bucket's Hamming distance is at least the higher one's,
   * used by the evaluateNormalized methods.
   */
  private final BivariateFunction probOrderSwap;
  private final HellingerDistImpl hellingerDist;

  /**
   * Key is the bucket index; row 0 is the Hamming histogram, row 1 its running sum.
   */
  private final Map<Integer, double[][]> conditionalDistribsForXIntervals;

  private static int skippedBuckets;

  /**
   * Presents conditional distributions over all distance buckets PDF(h|x) and CDF(h|x) For each x (specified by the interval index in map's key) there is always obtained histogram
   * over a set of discrete values of h being in the range <0, sketchLength> - this histogram is represented in double[0][], and also
   * probability is stored for each h for the corresponding discrete interval, and this stored value
   * contains probability of each particular histogram entry joined with all histogram entries that have smaller index.
   */
  private static Map<Integer, double[][]> conditionalDistributionOfHamDist(Map<String[], Float> distsOnData,
          String sketchesPath, int countOfIntervals, int sketchLength, float stepSize) {
    Iterator<Map.Entry<String[], Float>> distsXIt = distsOnData.entrySet().iterator();
    // Every bucket from 0 to countOfIntervals - 1 gets a list up front, so get(key) below never
    // returns null for an in-range distance.
    SortedMap<Integer, List<Float>> distancesXAndHammings = initMapIntListFloat(countOfIntervals);
    Map<String, LocalAbstractObject> sketches = Tools.getObjectsAsLocatorMap(Sketch.class.getName(), sketchesPath, -1);

    while (distsXIt.hasNext()) {
      Map.Entry<String[], Float> next = distsXIt.next();
      float dist = next.getValue();
      // Pairs at or past the covered range have no bucket and are dropped.
      if (dist >= stepSize * countOfIntervals) {
        continue;
      }
      // Truncating division picks the bucket, e.g. dist 1.3 with step 0.5 gives bucket 2.
      int key = (int) (dist / stepSize);
      String[] locators = next.getKey();
      // Both locators must be present in the loaded sketches; their distance is the Hamming
      // distance of the two sketches.
      float hammDist = sketches.get(locators[0]).getDistance(sketches.get(locators[1]));

      distancesXAndHammings.get(key).add(hammDist);
    }

    // Histograms for each bucket
    Map<Integer, double[][]> ret = new HashMap<>();
    Iterator<Map.Entry<Integer, List<Float>>> itX = distancesXAndHammings.entrySet().iterator();
    while (itX.hasNext()) {
      Map.Entry<Integer, List<Float>> next = itX.next();
      int idx = next.getKey();
      List<Float> hammingDistances = next.getValue();

      //pick only "non-strange" cases
      if (hammingDistances.size() < QualityOfSketchingTechniqueMeasured.MIN_NUMBER_OF_DISTANCES) {
        if (!hammingDistances.isEmpty()) {
          skippedBuckets++;
        }
        hammingDistances.clear();
      }

      double[][] probBiCumBi = evaluateDiscreteDensities(hammingDistances, sketchLength);

      // For a non-empty bucket the last cumulative entry must be 1 within 1e-4; empty buckets are
      // all zeros and exempt.
      if (!hammingDistances.isEmpty() && (Math.abs(probBiCumBi[1][sketchLength] - 1.0) > 1e-4)) {
        throw new RuntimeException("Wrong cumulative probability for bucket with index " + idx + " (" + probBiCumBi[1][sketchLength] + ")");
      }

      ret.put(idx, probBiCumBi);
    }

    return ret;
  }

  /**
   * Zero for each bucket so counting below can add without null checks.
   */
  private static Map<Integer, Double> initMapIntFloat(int countOfIntervals) {
    Map<Integer, Double> ret = new HashMap<>();
    for (int i = 0; i < countOfIntervals; i++) {
      ret.put(i, 0.0d);
    }
    return ret;
  }

  private static SortedMap<Integer, List<Float>> initMapIntListFloat(int countOfIntervals) {
    SortedMap<Integer, List<Float>> ret = new TreeMap<>();
    for (int i = 0; i < countOfIntervals; i++) {
      ret.put(i, new ArrayList<>());
    }
    return ret;
  }

  /**
   * Count of in-range pairs from the latest call, used as the normalizing divisor.
   */
  private static int distsCount = 0;

  /**
   * @return discrete values of density PDF(x), where x's unit is a bucket
   */
  public static Map<Integer, Double> evaluateDensityOfDistX(Map<String[], Float> distsOnData,
          int countOfIntervals, float stepSize) {
    Map<Integer, Double> ret = initMapIntFloat(countOfIntervals);
    distsCount = 0;
    Iterator<Map.Entry<String[], Float>> it = distsOnData.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String[], Float> entry = it.next();
      float distX = entry.getValue();
      if (distX >= countOfIntervals * stepSize) {
        continue;
      }

      // Only pairs inside the covered range count, so the resulting densities sum to 1 over the
      // buckets.
      distsCount++;
      int idx = (int) (distX / stepSize);
      double value = ret.get(idx);
      value = value + 1;
      ret.put(idx, value);
    }

    Set<Integer> keySet = ret.keySet();
    Iterator<Integer> keysI = keySet.iterator();
    while (keysI.hasNext()) {
      Integer key = keysI.next();
      double newValue = ret.get(key);
      // Counts become probabilities, e.g. counts 3 and 1 give 0.75 and 0.25.
      newValue = newValue / distsCount;
      ret.put(key, newValue);
    }
    return ret;
  }

  /**
   * An empty list returns all zeros; otherwise each Hamming distance, truncated to int, must lie
   * in 0..sketchLength. E.g. distances 0, 2, 2, 3 with sketchLength 3 give row 0 [0.25, 0, 0.5,
   * 0.25] and row 1 [0.25, 0.25, 0.75, 1.0].
   */
  private static double[][] evaluateDiscreteDensities(List<Float> hammingDistances, int sketchLength) {
    double[][] ret = new double[2][sketchLength + 1];
    if (hammingDistances.isEmpty()) {
      return ret;
    }

    for (Float hamDist : hammingDistances) {
      int hamDistI = hamDist.intValue();
      ret[0][hamDistI]++;
    }
    // normalization of the histogram
    for (int i = 0; i <= sketchLength; i++) {
      ret[0][i] = ret[0][i] / hammingDistances.size();
    }

    // cumulative values
    ret[1][0] = ret[0][0];
    for (int i = 1; i <= sketchLength; i++) {
      ret[1][i] = ret[1][i - 1] + ret[0][i];
    }
    return ret;
  }

  @Override
  protected BivariateFunction createInstanceSepDistsx1x2InHammSpace() {
    // The superclass's separability function is the order-preserving probability.
    return probOrderPreserve;
  }

  // 1 minus the order-swap probability over bucket pairs, weighted by PDF(x)
  public double evaluateNormalizedPxPy(Map<Integer, Double> distanceXDensity, double stepSize) {
    double quality = 0.0;
    int numberOfBuckets = (int) (maxDistance / stepSize);
    double area = 0.0;
    double cumulative = 0.0;

    for (int bucket2 = 0; bucket2 < numberOfBuckets; bucket2++) {
      if (cumulative >= thT) {
        Logger.getLogger(QualityOfSketchingTechGenlMeas.class.getName()).log(Level.INFO, "*** t={0}*** area={1}***", new Object[]{bucket2 * stepSize, area});
        break;
      }
      Double dx2 = distanceXDensity.get(bucket2);
      if (dx2 == null || dx2 == 0.0) {
        continue;
      }

      double qualityTmp = 0.0;
      double areaTmp = 0.0;
      // Starting above bucket2 keeps probOrderSwap's y >= x check satisfied and never pairs a
      // bucket with itself.
      for (int bucket1 = bucket2 + 1; bucket1 < numberOfBuckets; bucket1++) {
        Double dx1 = distanceXDensity.get(bucket1);
        if (dx1 == null || dx1 == 0.0) {
          continue;
        }
        qualityTmp = qualityTmp + probOrderSwap.value(bucket2, bucket1) * dx1;
        areaTmp += dx1; // "normalization"
      }
      // Added after the pairs of this bucket are summed, so the threshold only affects later
      // buckets.
      cumulative += dx2;
      quality += qualityTmp * dx2;
      area += areaTmp * dx2;
    }
    return 1.0 - (quality / area);
  }

  // 1 minus the order-swap probability averaged over non-empty bucket pairs
  public double evaluateNormalized(Map<Integer, Double> distanceXDensity, double stepSize) {
    double quality = 0.0;
    int numberOfBuckets = (int) (maxDistance / stepSize);
    double area = 0.0;
    double cumulative = 0.0;

    for (int bucket2 = 0; bucket2 < numberOfBuckets; bucket2++) {
      if (cumulative >= thT) {
        Logger.getLogger(QualityOfSketchingTechGenlMeas.class.getName()).log(Level.INFO, "*** t=" + bucket2 * stepSize + "*** area=" + area + "***");
        break;
      }
      Double dx2 = distanceXDensity.get(bucket2);
      if (dx2 == null || dx2 == 0.0) {
        continue;
      }

      double qualityTmp = 0.0;
      double areaTmp = 0.0;
      for (int bucket1 = bucket2 + 1; bucket1 < numberOfBuckets; bucket1++) {
        Double dx1 = distanceXDensity.get(bucket1);
        if (dx1 == null || dx1 == 0.0) {
          continue;
        }

        // Weight 1 makes every non-empty pair count equally; the density only decides which
        // buckets are skipped.
        dx1 = 1.0;
        qualityTmp = qualityTmp + probOrderSwap.value(bucket2, bucket1) * dx1;
        areaTmp += dx1; // "normalization"
      }
      // Must stay before the next line, which overwrites dx2, so the threshold still accumulates
      // the real density.
      cumulative += dx2;
      dx2 = 1.0;
      quality += qualityTmp * dx2;
      area += areaTmp * dx2;
    }
    return 1.0 - (quality / area);
  }

  // Hellinger distance averaged over non-empty bucket pairs
  public double evaluateHellinger(Map<Integer, Double> distanceXDensity, double stepSize) {
    double bdist = 0.0;
    int numberOfBuckets = (int) (maxDistance / stepSize);
    double area = 0.0;
    double cumulative = 0.0;

    for (int bucket2 = 0; bucket2 < numberOfBuckets; bucket2++) {
      if (cumulative >= thT) {
        Logger.getLogger(QualityOfSketchingTechGenlMeas.class.getName()).log(Level.INFO, "*** t=" + bucket2 * stepSize + "*** area=" + area + "***");
        break;
      }
      Double dx2 = distanceXDensity.get(bucket2);
      if (dx2 == null || dx2 == 0.0) {
        continue;
      }

      double bDistTmp = 0.0;
      double areaTmp = 0.0;
      for (int bucket1 = bucket2 + 1; bucket1 < numberOfBuckets; bucket1++) {
        Double dx1 = distanceXDensity.get(bucket1);
        if (dx1 == null || dx1 == 0.0) {
          continue;
        }

        dx1 = 1.0;
        bDistTmp = bDistTmp + hellingerDist.value(bucket2, bucket1) * dx1;
        areaTmp += dx1; // "normalization"
      }
      // Accumulated before dx2 is overwritten, keeping the threshold on real density.
      cumulative += dx2;
      dx2 = 1.0;
      bdist += bDistTmp * dx2;
      area += areaTmp * dx2;
    }
    return bdist / area;
  }
}
