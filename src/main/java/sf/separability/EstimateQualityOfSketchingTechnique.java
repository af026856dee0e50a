/*
 * Runs a parameter sweep that rates sketching techniques by three quality estimates and measures
 * how well each estimate correlates with known median recalls. For each sample size, main loads
 * the objects once and computes their pairwise distances. testWithParams then builds a distance
 * density from those distances and evaluates every sketch file listed by addFiles with
 * QualityOfSketchingTechGenlMeas. It prints semicolon-separated rows into the output CSV through
 * redirected standard output.
 */
package sf.separability;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorL2;

import sf.recallEstimation.pxEvaluator.PxEvaluatorOnCreatedSketches;
import sf.separability.measuredGeneral.QualityOfSketchingTechGenlMeas;
import sf.separabilityMeasured.QualityOfSketchingTechniqueMeasured;

public class EstimateQualityOfSketchingTechnique {

    /**
     * @param args the command line arguments
     * @throws java.io.FileNotFoundException
     */
    public static void main(String[] args) throws FileNotFoundException {
        String className = ObjectFloatVectorL2.class.getName();
        
        String dataFile = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-1M.data.gz";
        
        // here is stored mapping of sketching techniques to result of their search (used as true quality measure for comparing with estimated quality)
        Map<String, Double> medianRecalls = QualityOfSketchingTechnique.getMedianRecallsDeCAF();
        
        // parameters needed to compute
        float maxDistance = 119.0f;
        
        String output = "c:\\Data\\2017\\2017_Separability\\Experiments\\Decaf\\PMGeneral\\Try_adbis_integral.csv";
        
        // The path is set, so output is always redirected. If the file cannot be created, main
        // ends with the declared FileNotFoundException.
        if (output != null) {
            System.setOut(new PrintStream(output));
        }
        
        // parameters that we try
        int[] numberOfObjectsToUseParams = new int[]{500, 1000};
        double[] cumulativeThresholdTParams = new double[]{0.02, 0.1, 0.2};
        int[] countOfIntervalsParams = new int[]{100, 500};
        int[] objCountParams = new int[]{0, 10, 25};
        
        // start testing
        for (int numberOfObjectsToUseParam : numberOfObjectsToUseParams) {
            // Loading and the distance computation sit in the outermost loop, so the 18 inner
            // parameter combinations reuse the same distance map.
            List<LocalAbstractObject> data = Tools.getObjects(className, dataFile, numberOfObjectsToUseParam);
            Map<String[], Float> distsOnData = PxEvaluatorOnCreatedSketches.evaluateDistances(data);
            for (double cumulativeThresholdTParam : cumulativeThresholdTParams) {
                for (int countOfIntervalsParam : countOfIntervalsParams) {
                    for (int objCountParam : objCountParams) {

                        testWithParams(distsOnData, medianRecalls, numberOfObjectsToUseParam, maxDistance, cumulativeThresholdTParam, countOfIntervalsParam, objCountParam);
                        
                    }
                }
            }
        }
    }
    
    /**
     * Returns twenty entries: five techniques for each of four lengths. Each entry holds the file
     * base name, the length as zero-padded text and a float. The names match the twenty keys of
     * getMedianRecallsDeCAF, which getCorrelations relies on when pairing values.
     */
    private static List<Object[]> addFiles() {  
        List<Object[]> ret = new ArrayList<>();
        String[] lengths = new String[]{"064", "128", "192", "256"};
        for (String length : lengths) {
            ret.add(new Object[]{"BP_50_" + length, length, 0.5f});
            ret.add(new Object[]{"GHP_50_" + length, length, 0.5f});
            ret.add(new Object[]{"GHP_80_" + length, length, 0.8f});
            ret.add(new Object[]{"THRR_50_" + length, length, 0.5f});
            ret.add(new Object[]{"NSP_50_" + length, length, 0.5f});
        }
        lengths = new String[]{"064", "128"};
        for (String length : lengths) {}
        return ret;
    }

    /**
     * Prints a parameter header row, then evaluates every sketch file with one shared density and
     * step size. It ends by printing one correlation line per estimator.
     */
    public static void testWithParams(Map<String[], Float> distsOnData, Map<String, Double> medianRecalls, int numberOfObjectsToUse, float maxDistance, double cumulativeThresholdT, int countOfIntervals, int objCount) {
        System.out.println("Params: maxDistance:;" + maxDistance + ";"
                + "cumulativeThresholdT:;" + cumulativeThresholdT + ";"
                + "countOfIntervals:;" + countOfIntervals + ";"
                + "numberOfObjectsToUse:;" + numberOfObjectsToUse + ";"
                + "objCount:;" + objCount
        );
        

        String preffix = "c:\\Data\\2017\\2017_Separability\\Experiments\\DeCAF\\Sketches\\";
        
        List<Object[]> sketchesFilesNamesWithLengths = addFiles();
        
        // This static field is set before any evaluator is built. It applies to every evaluation
        // in this call and stays set for later calls.
        QualityOfSketchingTechniqueMeasured.MIN_NUMBER_OF_DISTANCES = objCount;
        
        Iterator<Object[]> it = sketchesFilesNamesWithLengths.iterator();
        // For example, 119 / 100 = 1.19, or 119 / 500 = 0.238.
        float stepSize = QualityOfSketchingTechnique.getStepSize(maxDistance, countOfIntervals);
        // Computed once per call and passed to every evaluator, since it depends only on the data
        // distances and the interval grid.
        Map<Integer, Double> distanceXDensity = QualityOfSketchingTechGenlMeas.evaluateDensityOfDistX(distsOnData, countOfIntervals, stepSize);
        
        // Index 0 holds the normalized-area estimate, 1 the p(x)p(y) variant and 2 the
        // Hellinger-based value. Each map goes from file base name to estimate.
        Map<String, Double>[] qualityEstimations = new Map[3];
        for (int i = 0; i < qualityEstimations.length; i++) {
            qualityEstimations[i] = new HashMap<>();
        }
        
        while (it.hasNext()) {
            System.gc();
            Object[] next = it.next();
            String sketchesPath = preffix + next[0] + ".data";
            System.out.print(sketchesPath + ";");
            Logger.getLogger(EstimateQualityOfSketchingTechnique.class.getName()).log(Level.INFO, "Processing sketches from file {0}", sketchesPath);
            System.gc();
            // The zero-padded text parses normally, so "064" becomes 64.
            Integer sketchLength = Integer.parseInt((String) next[1]);

            QualityOfSketchingTechGenlMeas evaluator = new QualityOfSketchingTechGenlMeas(distanceXDensity, distsOnData, sketchesPath, sketchLength, cumulativeThresholdT, countOfIntervals, stepSize);
            double[] est = new double[3];

            est[0] = evaluator.evaluateNormalized(distanceXDensity, stepSize);
            System.out.print("Quality (norm area):;" + est[0]);

            est[1] = evaluator.evaluateNormalizedPxPy(distanceXDensity, stepSize);
            System.out.print(";Quality (norm p(x)p(y)area) is:;" + est[1]);

            est[2] = evaluator.evaluateHellinger(distanceXDensity, stepSize);
            System.out.print(";Hellinger-based quality:;" + est[2]);

            for (int i = 0; i < est.length; i++) {
                // Keyed by base name so getCorrelations can match each estimate to the median
                // recall with the same name.
                qualityEstimations[i].put((String) next[0], est[i]);
            }

            // Ends the row that the preceding print calls built for this file.
            System.out.println();
        }
        
        // Returns one coefficient per estimator, in the same order as est.
        double[] corr = QualityOfSketchingTechnique.getCorrelations(qualityEstimations, medianRecalls);
        for (int i = 0; i < corr.length; i++) {
            System.out.println("Correlation: " + corr[i]);
        }
    }
}
