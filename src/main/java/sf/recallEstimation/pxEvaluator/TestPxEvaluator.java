/*
 * Builds a PxEvaluator from the pivot, pivot-pair, query and sample files, runs
 * evaluateProbabilities to get a sorted map from distance to probability, then writes that map
 * into a CSV file through printProbabilities. Standard output is redirected only after evaluation
 * finishes, so anything printed while evaluating still reaches the console.
 */
package sf.recallEstimation.pxEvaluator;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.SortedMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.objects.impl.ObjectFloatVectorNeuralNetworkL2;

public class TestPxEvaluator {
    
    public static final String className = ObjectFloatVectorNeuralNetworkL2.class.getName();
    
    public static final String pivotFile = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\pivots-random-2560.data";
    public static final Integer sketchSize = 60;
    public static final String csvFileWithPivotsPairs = "c:\\Data\\2016\\2016_Unbalanced_sketches\\Decaf\\80_20\\pivots\\PivotsCorrelatedTo-0.25_length_256_pairs.csv";
    
    public static final String queriesFile = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-1000-query.data";
    public static final String sampleFile = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-100K.data.gz";
    public static final String outputFile = "c:\\Data\\2017\\2017_Voronoi_Sketches\\px_evaluations\\px_sketches100K_pivots_100000obj_512p.csv";    
    
    /**
     * The same distInterval and maxDist go to both the evaluator and printProbabilities. Change
     * them here rather than in one call, or the two will disagree.
     */
    public static final Integer distInterval = 2;
    public static final Integer maxDist = 210;
    public static final Integer objectCount = 10000;
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        PxEvaluator probEvaluator = new PxEvaluator(className, pivotFile, csvFileWithPivotsPairs, sketchSize, 
                queriesFile, sampleFile, distInterval, maxDist, objectCount, 20);
        SortedMap<Float, Float> probs = probEvaluator.evaluateProbabilities();
        try {
            System.setOut(new PrintStream(outputFile));
        } catch (FileNotFoundException ex) {
            // If the file cannot be opened, the error is logged and the probabilities are printed
            // to the console instead.
            Logger.getLogger(TestPxEvaluator.class.getName()).log(Level.SEVERE, null, ex);
        }
        PxEvaluator.printProbabilities(probs, distInterval, maxDist);
    }
    
}
