package sf.separabilityMeasured;

import java.awt.geom.Point2D;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import main.tools.Tools;

import velverix.objects.LocalAbstractObject;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.Variance;

import sf.objects.impl.Sketch;
import sf.separability.QualityOfSketchingTechnique;
import sf.separability.SepDistsx1x2InHammSpace;

/**
 * The class evaluates Quality of Sketching Technique with respect to the measured data
 * @see SepDistsx1x2InHammSpaceMeasuredImpl
 */
public class QualityOfSketchingTechniqueMeasured extends QualityOfSketchingTechnique {

    /**
     * Intervals holding fewer measured pairs than this are dropped from the mean and variance
     * functions. The field is read on every evaluation, so changing it affects later calls.
     */
    public static int MIN_NUMBER_OF_DISTANCES = 500;
    /** we can use correct function for separability of hamming distances here as we operate on the measured data*/
    private final SepDistsx1x2InHammSpace separability;

    /**
     * @see QualityOfSketchingTechnique#QualityOfSketchingTechnique(double)
     * Get an instance of measured separability. Do not use the counts of sketches - give the custom function for P_xB(X)+
     * @param meansOfPxbForX the list of PXBs means
     * @param variancesOfPxbForX PXBs variances
     */
    public QualityOfSketchingTechniqueMeasured(double maxDistance, List<Point2D.Float> meansOfPxbForX, List<Point2D.Float> variancesOfPxbForX) {
        // Null counts select no weighting; the separability then stores -1 as its weight count.
        this(maxDistance, meansOfPxbForX, variancesOfPxbForX, null);
    }

    /**
     * Get an instance of measured separability
     * @param meansOfPxbForX the list of PXBs means
     * @param variancesOfPxbForX PXBs variances
     * @param sketchesPairsCounts Values for amount of sketches pairs for corresponding x (X, IfB number). Null value means NO weighting
     */
    public QualityOfSketchingTechniqueMeasured(double maxDistance,
                                               List<Point2D.Float> meansOfPxbForX, List<Point2D.Float> variancesOfPxbForX,
                                               List<Point2D.Float> sketchesPairsCounts) {
        super(maxDistance);
        this.separability = new SepDistsx1x2InHammSpaceMeasuredImpl(meansOfPxbForX, variancesOfPxbForX, sketchesPairsCounts);
    }

    /**
     * @return the separability measured distances in metric space
     */
    @Override
    public SepDistsx1x2InHammSpace createInstanceSepDistsx1x2InHammSpace() {
        return this.separability;
    }

    /**
     *
     * @see QualityOfSketchingTechniqueMeasured#evaluateMeansAndVariancesOfpxb(java.util.Map, java.lang.String, int, double)
     * @param distsOnData measured distsX1X2 function
     * @param sketchesPath path to sketches to be computed
     * @param output output path (not used)
     * @param maxDistance max distance in original space
     * @param maxX1 max X1 distance for the normalized quality
     * @param distInterval interval of distances in original metric space
     * @throws FileNotFoundException
     */
    public static void evaluateQualityOfSketches(
            Map<String[], Float> distsOnData,
            String sketchesPath, String output, double maxDistance, double maxX1, int distInterval)
            throws FileNotFoundException {
        //evaluate means and variances of scores
        List<Point2D.Float>[] pxbStats = evaluateMeansAndVariancesOfpxb(
                distsOnData, sketchesPath, distInterval, maxDistance);

        //evaluate the quality
        QualityOfSketchingTechnique evaluator = new QualityOfSketchingTechniqueMeasured(maxDistance, pxbStats[0], pxbStats[1]);
        // Normalization is bounded by maxX1, which is independent of maxDistance used for
        // filtering the intervals.
        double quality = evaluator.evaluateNormalized(maxX1);

        // now print out the quality
        System.out.print("Normalized quality of sketching technique with max dist "+maxDistance+" is;");
        // The semicolon before the value keeps the output easy to split as a two-column record.
        System.out.println(quality);
    }


    /**
     * Evaluates means and variances of hamming distances of sketches for the intervals of distances
     * @param distsOnData scores of the measured data
     * @param sketchesPath the path to the set of bit sequences
     * @param distInterval interval between neighbouring values
     * @param maxDistance the max distance X1 value
     * @return two arrays of numbers representing statistics of the distribution of scores for the measured function;
     * array 0 represents means, array 1 represents variances
     */
    private static List<Point2D.Float>[] evaluateMeansAndVariancesOfpxb(
            Map<String[], Float> distsOnData,
            String sketchesPath, int distInterval, double maxDistance) {
        // Each entry pairs a key of two sketch locators with their distance in the original space.
        Iterator<Map.Entry<String[], Float>> distsXIt = distsOnData.entrySet().iterator();

        //the sorted-by-distance list of hamming distances for given bins, sorted by the distance
        SortedMap<Integer, List<Float>> distancesXAndHammings = new TreeMap<Integer, List<Float>>();

        //get the sketches
        Map<String, LocalAbstractObject> sketches = Tools.getObjectsAsLocatorMap(Sketch.class.getName(), sketchesPath, -1);

        //first round - evaluate and get all hamming distances; regarding the score
        while(distsXIt.hasNext()) {
            Map.Entry<String[], Float> next = distsXIt.next();
            //get the respective interval boundary for distance
            int key = (int)(next.getValue() / distInterval) * distInterval;
            // The first distance falling into a bin creates its list.
            if (!distancesXAndHammings.containsKey(key))
                distancesXAndHammings.put(key, new ArrayList<Float>());

            //get the hamming distance (denoted as score) from the distance table
            String[] locators = next.getKey();
            // Both locators must be present among the loaded sketches, otherwise this line fails.
            // The key array must hold at least two locators.
            float hammDist = sketches.get(locators[0]).getDistance(sketches.get(locators[1]));
            distancesXAndHammings.get(key).add(hammDist);
        }

        // Both estimators evaluate a whole array per call, so one instance serves every bin.
        // Variance is the bias-corrected (n-1) estimate by default.
        Mean m = new Mean();
        Variance v = new Variance();
        // Raw array of lists because Java cannot create generic arrays; index 0 holds means, index
        // 1 holds variances.
        List<Point2D.Float>[] ret = new List[2];
        ret[0] = new ArrayList<Point2D.Float>();
        ret[1] = new ArrayList<Point2D.Float>();
        // Fixed anchor at x=0: mean 0, so a zero distance always maps to zero Hamming mean.
        ret[0].add(new Point2D.Float(0, 0));
        // Variance at 0 is the smallest positive float rather than 0. Evaluating both parameters
        // at 0 then gives 0 / sqrt(MIN_VALUE) = 0 instead of 0/0.
        ret[1].add(new Point2D.Float(0, Float.MIN_VALUE));

        //compute the mean and variance of hamming distances for each interval
        Iterator<Map.Entry<Integer, List<Float>>> itX = distancesXAndHammings.entrySet().iterator();
        while (itX.hasNext()) {
            Map.Entry<Integer, List<Float>> next = itX.next();
            float x = next.getKey();
            double[] hamDists = Tools.floatsToDoubles(next.getValue());
            float mean = (float) m.evaluate(hamDists);      //store the average
            float variance = (float) v.evaluate(hamDists);
            //for normalization - 0 value is always 0;
            // strange behaviour if max overlapping occurs, but that should be only for small max distance
            //only intervals with at least MIN_NUMBER_OF_DISTANCES distances are used
            if (hamDists.length >= MIN_NUMBER_OF_DISTANCES && x<= maxDistance && x > 0) {
                ret[0].add(new Point2D.Float(x, mean));
                ret[1].add(new Point2D.Float(x, variance));
            }
        }
        return ret;
    }
}
