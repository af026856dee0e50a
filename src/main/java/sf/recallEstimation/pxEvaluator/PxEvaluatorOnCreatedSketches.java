/*
 * Estimates the same per-bit disagreement curve as PxEvaluator, but from sketches already built
 * and loaded by locator, paired with original-space distances computed beforehand for object
 * pairs. evaluateDistances builds those pairwise distances from a list of objects.
 * evaluateProbabilities first estimates the intrinsic dimensionality of the sketch space, then
 * counts through PxEvaluator.updateProbabilities, normalises, averages over bits with
 * PxEvaluator.createAverages, and fills empty buckets with zeros. getiDim reflects the last run.
 */
package sf.recallEstimation.pxEvaluator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import velverix.objects.LocalAbstractObject;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.Variance;

import sf.objects.impl.Sketch;

public class PxEvaluatorOnCreatedSketches {
  /**
   * The comparison is strict, so a bucket needs at least 11 pairs to keep its frequencies.
   */
  public final int MIN_NUMBER_OF_EXAMPLES_FOR_BIT_TO_COUNT = 10;

  /**
   * Keys are two-locator arrays, and arrays hash by identity, so this map is only iterated here.
   */
  private final Map<String[], Float> distancesOnData;
  private final String sketchPath;
  private final int sketchLength;
  private final double distInterval;

  public PxEvaluatorOnCreatedSketches(Map<String[], Float> distancesOnData, String sketchPath, int sketchLength, double distInterval) {
    this.distancesOnData = distancesOnData;
    this.sketchPath = sketchPath;
    this.sketchLength = sketchLength;
    this.distInterval = distInterval;
  }

  // intrinsic dimensionality of the sketch space
  private float iDim = 0f;

  public float getiDim() {
    return iDim;
  }

  public SortedMap<Float, Float> evaluateProbabilities() {
    Map<String, LocalAbstractObject> sketches = Tools.getObjectsAsLocatorMap(Sketch.class.getName(), sketchPath, -1);
    iDim = evaluateIDim(sketches);
    List<SortedMap<Float, Float>> bitProbabilities = evalBitProbsAndHamDistDistrs(sketches);       

    SortedMap<Float, Float> ret = PxEvaluator.createAverages(bitProbabilities, sketchLength);

    // lastKey throws if no bucket was recorded.
    Float lastKey = ret.lastKey();
    // Adds a zero entry for each step of distInterval from 0 below the last key that has no entry,
    // stepping by repeated float addition.
    for (float x = 0; x < lastKey; x+=distInterval) {
      if(!ret.containsKey(x)){
        ret.put(x, 0f);
      }              
    }
    return ret;
  }

  private List<SortedMap<Float, Float>> evalBitProbsAndHamDistDistrs(Map<String, LocalAbstractObject> sketches) {
    List<SortedMap<Float, Float>> ret = new ArrayList<>();
    for (int i = 0; i < sketchLength; i++) {
      ret.add(new TreeMap<Float, Float>());
    }

    Map<Float, Integer> denominators = new HashMap<>();
    Iterator<Map.Entry<String[], Float>> it = distancesOnData.entrySet().iterator();

    int counter = 0;
    while (it.hasNext()) {
      counter++;
      Map.Entry<String[], Float> value = it.next();
      String[] locators = value.getKey();
      float dist = value.getValue();

      // Logs roughly every 5% (size/20 pairs) and reports counter/(size/100) as the percentage.
      // For example, 1000 pairs log at 50 and report 5. Math.max avoids modulo and division by
      // zero when there are few pairs.
      if ((counter % Math.max(1, distancesOnData.size() / 20)) == 0) {
        Logger.getLogger(TestPxEvaluator.class.getName()).log(Level.INFO, "Processed {0} percent", counter / Math.max(1, distancesOnData.size() / 100));
      }

      Sketch sk1 = (Sketch) sketches.get(locators[0]);
      Sketch sk2 = (Sketch) sketches.get(locators[1]);

      // Every locator must have a loaded sketch; otherwise the run stops and names both locators.
      if (sk1 == null || sk2 == null) {
        throw new RuntimeException("Error: missing sketch. " + locators[0] + ": " + sk1 + "; " + locators[1] + ": " + sk2);
      }
      PxEvaluator.updateProbabilities(dist, sk1, sk2, ret, denominators, distInterval, sketchLength);
    }

    // normalize
    for (int i = 0; i < sketchLength; i++) {
      SortedMap<Float, Float> map = ret.get(i);
      Set<Float> keySet = map.keySet();
      for (Float key : keySet) {
        Float value = map.get(key);
        int denominator = denominators.get(key);

        if (MIN_NUMBER_OF_EXAMPLES_FOR_BIT_TO_COUNT < denominator) {
          map.put(key, value / (float) denominator);
        } else {
          //Not enough data for top bits
          map.put(key, 0f);
        }
      }
    }

    return ret;
  }

  /**
   * Stores the distance for each unordered pair i<j, which gives n(n-1)/2 entries; for example, 4
   * objects give 6. With fewer than two objects the map stays empty.
   */
  public static Map<String[], Float> evaluateDistances(List<LocalAbstractObject> data) {
    Map<String[], Float> ret = new HashMap<>();

    int counter = 0;
    int total = ((data.size() - 1) * data.size()) / 2;
    for (int i = 0; i < data.size() - 1; i++) {
      LocalAbstractObject obj1 = data.get(i);
      for (int j = i + 1; j < data.size(); j++) {
        LocalAbstractObject obj2 = data.get(j);

        String[] key = new String[]{obj1.getLocatorURI(), obj2.getLocatorURI()};
        ret.put(key, obj1.getDistance(obj2));

        if (counter % 10000 == 0) {
          Logger.getLogger(PxEvaluatorOnCreatedSketches.class.getName()).log(Level.INFO, "Evaluating distances x in the metric space. Processed {0} dists, i.e. {1} %", new Object[]{counter, (100f * counter / total)});
        }
        counter++;
      }
    }
    return ret;
  }

  /**
   * Draws 1,000,000 random pairs with replacement; a sketch may be paired with itself. It returns
   * mean²/(2·variance) of their distances; for example, mean 10 and variance 5 give 10. The Random
   * is unseeded, so results vary between runs, and an empty map makes nextInt throw.
   */
  private float evaluateIDim(Map<String, LocalAbstractObject> sketchesMap) {
    System.err.println("Starting iDim evaluation");

    Mean m = new Mean();
    Variance v = new Variance();

    List<LocalAbstractObject> sketches = new ArrayList<>(sketchesMap.values());

    double[] dists = new double[1000000];
    Random r = new Random();

    for (int i = 0; i < dists.length; i++) {
      int i1 = r.nextInt(sketches.size());
      int i2 = r.nextInt(sketches.size());
      dists[i] = sketches.get(i1).getDistance(sketches.get(i2));
    }

    double mean = m.evaluate(dists);
    double var = v.evaluate(dists);
    float ret = (float) ((mean * mean) / (2d * var));
    System.err.println("Finish iDim evaluation: " + ret);
    return ret;
  }

}
