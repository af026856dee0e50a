/*
 * Estimates, for each sketch bit, how often the query sketch and the data sketch disagree in that
 * bit, as a function of the original-space distance between the objects, bucketed by distInterval.
 * evaluateProbabilities builds sketches with GenHyperplane and streams at most objectCount sample
 * objects. For every query–object pair, updateProbabilities counts the pairs per bucket and the
 * disagreements per bit. The counts are then turned into frequencies and averaged over bits by
 * createAverages. The same pass records each query's Hamming-distance histogram, which
 * evaluateAvgHamDistDistr reads, so it must run afterwards. The static parse method loads a stored
 * curve and fills the static mub and sigmab arrays.
 */
package sf.recallEstimation.pxEvaluator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;
import sf.objects.sketchcreator.impl.GenHyperplane;

public class PxEvaluator {
  /**
   * A bucket's frequency is kept only when its pair count is strictly greater than this value. The
   * default of -1 keeps every bucket that has any pairs.
   */
  private final int minNumberOfExampleForBitToCount;

  private final String className;
  private final String pivotFile;
  private final String csvFileWithPivotsPairs;
  private final int sketchSize;
  private final String queriesFile;
  private final String sampleFile;
  private final double distInterval;
  private final double maxDist;
  private final int objectCount;

  public PxEvaluator(String className, String pivotFile, String csvFileWithPivotsPairs, int sketchSize, String queriesFile, String sampleFile, double distInterval, double maxDist, int objectCount) {
    this(className, pivotFile, csvFileWithPivotsPairs, sketchSize, queriesFile, sampleFile, distInterval, maxDist, objectCount, -1);
  }

  public PxEvaluator(String className, String pivotFile, String csvFileWithPivotsPairs, int sketchSize, String queriesFile, String sampleFile, double distInterval, double maxDist, int objectCount, int minNumberOfExampleForBitToCount) {
    this.className = className;
    this.pivotFile = pivotFile;
    this.csvFileWithPivotsPairs = csvFileWithPivotsPairs;
    this.sketchSize = sketchSize;
    this.queriesFile = queriesFile;
    this.sampleFile = sampleFile;
    this.distInterval = distInterval;
    this.maxDist = maxDist;
    this.objectCount = objectCount;
    this.minNumberOfExampleForBitToCount = minNumberOfExampleForBitToCount;
  }

  private String[] csvFiles = null;
  /**
   * Keyed by the query sketch's locator, with one slot per Hamming distance from 0 to the sketch
   * length. Queries that share a locator share one histogram.
   */
  private Map<String, int[]> hamDistDistrForQueries;
  /**
   * Static and shared by all instances. Filled only by parse; null before it is called.
   */
  private static double[] mub;
  private static double[] sigmab;

  public PxEvaluator(String className, String pivotFile, String[] csvFileWithPivotsPairs, int sketchSize, String queriesFile, String sampleFile, double distInterval, double maxDist, int objectCount, int minNumberOfExampleForBitToCount) {
    // The transformer is built from the first CSV of the array; an empty array throws.
    this(className, pivotFile, csvFileWithPivotsPairs[0], sketchSize, queriesFile, sampleFile, distInterval, maxDist, objectCount, minNumberOfExampleForBitToCount);
    this.csvFiles = csvFileWithPivotsPairs;
  }

  public PxEvaluator(String className, String pivotFile, String[] csvFileWithPivotsPairs, int sketchSize, String queriesFile, String sampleFile, double distInterval, double maxDist, int objectCount) {
    this(className, pivotFile, csvFileWithPivotsPairs[0], sketchSize, queriesFile, sampleFile, distInterval, maxDist, objectCount, -1);
    this.csvFiles = csvFileWithPivotsPairs;
  }

  /**
   * Queries are loaded in full and turned into sketches once, while the sample is streamed through
   * an iterator. This call also fills hamDistDistrForQueries.
   */
  public SortedMap<Float, Float> evaluateProbabilities() {
    ObjectToSketchTransformator transformator = new GenHyperplane(pivotFile, className, sketchSize, csvFileWithPivotsPairs, false);

    List<LocalAbstractObject> queries = Tools.getObjects(className, queriesFile, -1);

    Iterator<LocalAbstractObject> data = Tools.getIterator(className, sampleFile);

    List<SortedMap<Float, Float>> bitProbabilities = evalBitProbsAndHamDistDistrs(transformator, queries, data);

    return createAverages(bitProbabilities, sketchSize);
  }

  /**
   * Averages the query histograms element by element; for example, [1,3,0] and [3,1,2] give
   * [2,2,1]. Before evaluateProbabilities the map is null, and with no queries ret stays null;
   * both cases throw.
   */
  protected float[] evaluateAvgHamDistDistr() {
    float[] ret = null;
    for (Map.Entry<String, int[]> entrySet : hamDistDistrForQueries.entrySet()) {
      int[] queryValues = entrySet.getValue();
      if (ret == null) {
        ret = new float[queryValues.length];
        Arrays.fill(ret, 0f);
      }
      for (int i = 0; i < queryValues.length; i++) {
        ret[i] += (float) queryValues[i];
      }
    }
    for (int i = 0; i < ret.length; i++) {
      ret[i] /= hamDistDistrForQueries.size();
    }
    return ret;
  }

  private List<SortedMap<Float, Float>> evalBitProbsAndHamDistDistrs(ObjectToSketchTransformator transformator, List<LocalAbstractObject> queries, Iterator<LocalAbstractObject> data) {
    List<SortedMap<Float, Float>> ret = new ArrayList<>();
    for (int i = 0; i < sketchSize; i++) {
      ret.add(new TreeMap<Float, Float>());
    }

    List<Sketch> querySketches = new ArrayList<>();

    // distr of hamming distance to evaluate mu and sigma
    hamDistDistrForQueries = new HashMap<>();
    // One extra slot so that a distance equal to the full sketch length has an index.
    int sketchLengths = transformator.getSketchLengths() + 1;

    for (int i = 0; i < queries.size(); i++) {
      Sketch querySketch = transformator.transform(queries.get(i));
      querySketches.add(querySketch);
      int[] zeros = new int[sketchLengths];

      Arrays.fill(zeros, 0);
      hamDistDistrForQueries.put(querySketch.getLocatorURI(), zeros);

    }

    int dataCounter = 0;
    Map<Float, Integer> denominators = new HashMap<>();

    // Stops at objectCount or at the end of the sample, whichever comes first; the log line
    // appears at 0, 1000, 2000, ... processed objects.
    while (data.hasNext() && dataCounter < objectCount) {
      if ((dataCounter % 1000) == 0) {
        Logger.getLogger(TestPxEvaluator.class.getName()).log(Level.INFO, "Processed {0} data objects.", dataCounter);
      }

      dataCounter++;
      LocalAbstractObject dataObject = data.next();
      Sketch dataSketch = transformator.transform(dataObject);
      for (int i = 0; i < queries.size(); i++) {
        LocalAbstractObject query = queries.get(i);
        Sketch querySketch = querySketches.get(i);

        // update probabilities
        updateProbabilities(query, querySketch, dataObject, dataSketch, ret, denominators, distInterval, sketchSize);

        // update hamming distance distribution of the query
        String queryLocator = querySketch.getLocatorURI();
        int[] values = hamDistDistrForQueries.get(queryLocator);
        // The Hamming distance is truncated to an int and used directly as the histogram index.
        values[(int) querySketch.getDistance(dataSketch)]++;
        hamDistDistrForQueries.put(queryLocator, values);

      }

    }

    // normalize and print
    for (int i = 0; i < sketchSize; i++) {
      SortedMap<Float, Float> map = ret.get(i);
      Set<Float> keySet = map.keySet();
      for (Float key : keySet) {
        Float value = map.get(key);
        // Every key in a bit map is also in denominators, because updateProbabilities registers
        // the bucket before it counts any bits.
        int denominator = denominators.get(key);
        // The comparison is strict; with a threshold of 10, a bucket holding exactly 10 pairs is
        // set to 0.
        if (minNumberOfExampleForBitToCount < denominator) {
          System.err.println("count for dist " + key + ": " + denominator + " value: " + value / (float) denominator);
          // Replacing the value of an existing key is not a structural change, so iterating over
          // keySet is not disturbed.
          map.put(key, value / (float) denominator);
        } else {
          //Not enough data for top bits
          map.put(key, 0f);
        }
      }
      System.err.println("");
    }
    return ret;
  }

  public static void updateProbabilities(LocalAbstractObject query, Sketch querySketch, LocalAbstractObject dataObject, Sketch dataSketch, List<SortedMap<Float, Float>> probabilities, Map<Float, Integer> denominators, double distInterval, int sketchSize) {
    // Computes the original-space distance between the two objects and delegates to the overload
    // below.
    updateProbabilities(query.getDistance(dataObject), querySketch, dataSketch, probabilities, denominators, distInterval, sketchSize);
  }

  /**
   * Also used by PxEvaluatorOnCreatedSketches. Each call adds one pair to its distance bucket and
   * one disagreement to every bit where the XORed sketches differ. For example, if dist falls in
   * bucket 0.5 and the XOR is [true,false,true], denominators[0.5] and the maps of bits 0 and 2 at
   * 0.5 each rise by 1. Callers divide by denominators later.
   */
  public static void updateProbabilities(float dist, Sketch querySketch, Sketch dataSketch, List<SortedMap<Float, Float>> probabilities, Map<Float, Integer> denominators, double distInterval, int sketchSize) {

    // number of data object in particular bucket
    float coordX = Tools.round(dist, distInterval, true);
    if (!denominators.containsKey(coordX)) {
      denominators.put(coordX, 0);
    }
    Integer denominator = denominators.get(coordX);
    denominators.put(coordX, denominator + 1);

    // evaluate how many times that particular bit is set   
    boolean[] xoredBits = querySketch.getXoredSketchAsBools(dataSketch);

    // Bits beyond sketchSize, or beyond the XOR length, are ignored.
    for (int i = 0; i < Math.min(sketchSize, xoredBits.length); i++) {
      if (xoredBits[i]) {
        SortedMap<Float, Float> map = probabilities.get(i);

        if (!map.containsKey(coordX)) {
          map.put(coordX, 0f);
        }

        Float coordY = map.get(coordX);
        map.put(coordX, coordY + 1f);
      }
    }
  }

  /**
   * Prints one "distance;value" row per bucket, writes zero rows for skipped buckets, and then
   * pads with zero rows up to maxDist. In this class it is called only through printProbabilities,
   * with isAverage true, so no per-bit header is printed.
   */
  private static void print(List<SortedMap<Float, Float>> bitProbabilities, boolean isAverage, double distInterval, double maxDist) {
    for (int i = 0; i < bitProbabilities.size(); i++) {
      SortedMap<Float, Float> map = bitProbabilities.get(i);
      if (!isAverage) {
        System.out.println("Bit " + i + " probabilities:");
      }
      float previousKey = 0f;
      for (Map.Entry<Float, Float> entrySet : map.entrySet()) {
        float key = Tools.round(entrySet.getKey(), distInterval, false);
        float value = entrySet.getValue();

        // print zero between previous and current distance
        for (; key > previousKey; previousKey = Tools.round((float) (previousKey + distInterval), distInterval, false)) {
          System.out.println(previousKey + ";" + 0);
        }

        System.out.println(key + ";" + value);
        key += distInterval;
        key = Tools.round(key, distInterval, false);
        previousKey = key;
      }

      for (; previousKey <= maxDist; previousKey = Tools.round((float) (previousKey + distInterval), distInterval, false)) {
        System.out.println(previousKey + ";" + 0);
      }
    }

  }

  /**
   * Sums each bucket over all bits and divides by sketchSize rather than by the number of bits
   * that have the bucket, so a bit missing a bucket counts as zero. For example, with sketchSize 4
   * and bucket 1.0 holding 0.5 and 0.3 in two bits, the result is 0.2.
   */
  public static SortedMap<Float, Float> createAverages(List<SortedMap<Float, Float>> bitProbabilities, int sketchSize) {
    SortedMap<Float, Float> ret = new TreeMap<>();

    for (int i = 0; i < bitProbabilities.size(); i++) {
      SortedMap<Float, Float> map = bitProbabilities.get(i);

      // adding all probabilities
      for (Map.Entry<Float, Float> entrySet : map.entrySet()) {
        Float key = entrySet.getKey();
        Float value = entrySet.getValue();

        if (!ret.containsKey(key)) {
          ret.put(key, 0f);
        }

        Float retValue = ret.get(key);
        ret.put(key, retValue + value);
      }
    }

    // normalize the sum
    Set<Float> keySet = ret.keySet();
    for (Float key : keySet) {
      ret.put(key, ret.get(key) / (float) sketchSize);
    }

    return ret;
  }

  public static void printProbabilities(SortedMap<Float, Float> probabilities, double distInterval, double maxDist) {
    List<SortedMap<Float, Float>> singletonList = Collections.singletonList(probabilities);
    print(singletonList, true, distInterval, maxDist);
  }

  public static double[] getMub() {
    return mub;
  }

  public static double[] getSigmab() {
    return sigmab;
  }

  /**
   * Reads the same file twice: first as distance;probability pairs, where a later duplicate
   * distance wins, and then as triplets whose second and third columns replace the static mub and
   * sigmab arrays.
   */
  public static SortedMap<Float, Float> parse(String csvFilePath) {
    SortedMap<Float, Float> ret = new TreeMap<>();

    List<String>[] csv = Tools.parseCsvKeysValues(csvFilePath);
    int count = csv[0].size();
    for (int i = 0; i < count; i++) {
      Float dist = Float.parseFloat(csv[0].get(i));
      Float prob = Float.parseFloat(csv[1].get(i));
      ret.put(dist, prob);
    }

    csv = Tools.parseCsvTriplets(csvFilePath);
    count = csv[0].size();
    mub = new double[count];
    sigmab = new double[count];
    for (int i = 0; i < count; i++) {
      mub[i] = Double.parseDouble(csv[1].get(i));
      sigmab[i] = Double.parseDouble(csv[2].get(i));

    }
    return ret;
  }

  /**
   * For each Hamming distance i, prints i; the averaged count below i plus half the count at i;
   * and a quarter of the count at i. For example, [2,4] prints 0;1.0;0.5 and 1;4.0;1.0.
   */
  public void printProbsMeansSigmas(SortedMap<Float, Float> probs, float[] avgHamDistDistr) {
    double sum = 0.0;

    for (int i = 0; i < avgHamDistDistr.length; i++) {
      double countOfI = (double) avgHamDistDistr[i];
      double mean = sum + (countOfI / 2);
      double sigma = countOfI / 4;

      System.out.println("" + i + ";" + mean + ";" + sigma);
      sum += countOfI;
    }

  }

}
