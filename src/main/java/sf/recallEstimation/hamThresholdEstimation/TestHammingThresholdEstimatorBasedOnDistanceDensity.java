/*
 * Fits a lognormal model to a stored distance distribution and, for each sketch length, tabulates
 * Hamming-threshold statistics to standard output. For each length it parses that length's
 * bit-difference probability file into a function and builds an estimator, which solves for x0
 * when constructed. It prints x0, then one line per threshold b from 0 to the sketch length: the
 * cumulative probability p(x0,b) and the fraction of objects filtered out.
 */
package sf.recallEstimation.hamThresholdEstimation;

import java.io.FileNotFoundException;
import java.util.SortedMap;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.distribution.LogNormalDistribution;

import sf.recallEstimation.UnivariateFunctionImpl.ProbabilitySketchBitDiffers;
import sf.recallEstimation.originalDistanceDistributionApprox.LognormalParamEstimator;
import sf.recallEstimation.pxEvaluator.PxEvaluator;

public class TestHammingThresholdEstimatorBasedOnDistanceDensity {
    
    public static void main(String args[]) throws FileNotFoundException {
        
      
        double maxDistance = 206.0d;
        
        String csvPathOrigDistanceDistribution = 
              "c:\\Data\\2016\\2016_Recall_Estimation\\Profiset_Decaf\\Distance_distribution\\l2.csv";
        String csvPathProbBitsDiffer = 
                "c:\\Data\\2016\\2016_Recall_Estimation\\Profiset_Decaf\\Probabilities_that_bit_differs\\";
        double[] iDims = {12.2, 17.53, 26.07,28.99, 29.37, 21.85};
        int[] lengths = {32, 64, 128, 205,256};
        
        // Estimate parameters of lognormal distribution
        LognormalParamEstimator paramEstimator = new LognormalParamEstimator(csvPathOrigDistanceDistribution);
        double[] muSigma = paramEstimator.estimateMuSigma();
        // The fitted mu and sigma define the lognormal whose density, passed below as f::density,
        // the estimator integrates to find x0.
        AbstractRealDistribution f  = new LogNormalDistribution(muSigma[0], muSigma[1]);
        
        // kNN parameter specifying the number of the nearest neighbors to be returned by sequential scan under the original distance
        int k = 10;
        
        // Size of the database
        int datasetSize = 1_000_000;
        
        // Output table header
        System.out.println("Candidate set size;bit count;recall");
        
        // Iterate through all bit counts, and for each of them output the 
        // probabilities and filtered objects for all Hamming thresholds
        for(int i = 0; i < lengths.length; i++){
            int length = lengths[i];
            
            // The file name is built from the sketch length, so length 64 reads
            // res_64b_10K_objects_with_mu_sigma.csv from the folder above.
            SortedMap<Float, Float> plotXY = PxEvaluator.parse(csvPathProbBitsDiffer + 
                    "res_" + length + "b_10K_objects_with_mu_sigma.csv");
            ProbabilitySketchBitDiffers pxProbabilitySketchBitsDiffer = new ProbabilitySketchBitDiffers(plotXY);
            
            // iDims is paired with lengths by index i, so the first length, 32, uses 12.2.
            Double sketchesIDim = iDims[i];

            // Create a Hamming threshold estimator
            HammingGlobalThresholdEstimatorBasedOnDistanceDensity hammingThresholdEstimator = 
                new HammingGlobalThresholdEstimatorBasedOnDistanceDensity(datasetSize, k, maxDistance, sketchesIDim, 
                    length, f::density, pxProbabilitySketchBitsDiffer);

            // x0 was already computed by bisection in the estimator's constructor, so this call
            // only reads it.
            double x0 = hammingThresholdEstimator.getX0();
           
            System.out.println("Sketch length=" + length + ";x0=" + x0);
            System.out.println("p(x0,b);Filtered objects from X");
            // b runs up to length inclusive because the estimator's tables hold length+1 entries;
            // the first call fills each cached table, and later calls only index into it.
            for(int b = 0; b <= length; b++){
                double px0b = hammingThresholdEstimator.estimateProbabilityX0UpToB(b);
                double filteredObjects = hammingThresholdEstimator.estimateNumberOfFilteredObjects(b);
                System.out.println(px0b + ";" + filteredObjects);
            }
            System.out.println();
        }
        
    }
    
}
