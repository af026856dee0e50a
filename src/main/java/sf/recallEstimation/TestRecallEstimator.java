package sf.recallEstimation;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.SortedMap;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.distribution.LogNormalDistribution;

import sf.recallEstimation.UnivariateFunctionImpl.ProbabilitySketchBitDiffers;
import sf.recallEstimation.originalDistanceDistributionApprox.LognormalParamEstimator;
import sf.recallEstimation.pxEvaluator.PxEvaluator;

public class TestRecallEstimator {
    
    public static void main(String args[]) throws FileNotFoundException {
        
        double maxDistance = 206.0d;
        
        String csvPathOrigDistanceDistribution = 
              "c:\\Data\\2016\\2016_Recall\\Profiset_Decaf\\Distance_distribution\\l2.csv";
        // Folder with probabilities pX that two sketches' bits differ, where the probability is based on their original distance X
        String csvPathProbBitsDiffer = "c:\\Data\\2016\\2016_Recall\\Profiset_Decaf\\Probabilities_that_bit_differs\\";
        // Each iDims[i] is the sketch intrinsic dimensionality for lengths[i]. The two arrays are
        // paired by position.
        double[] iDims = {12.2, 17.53, 26.07,28.99, 29.37, 21.85};
        int[] lengths = {32, 64, 128, 205,256};
        
        // Estimate parameters of lognormal distribution
        LognormalParamEstimator paramEstimator = new LognormalParamEstimator(csvPathOrigDistanceDistribution);
        double[] muSigma = paramEstimator.estimateMuSigma();
        // muSigma[0] is the mean and muSigma[1] the standard deviation of the logarithm of the
        // distance. These are the scale and shape of LogNormalDistribution.
        AbstractRealDistribution f  = new LogNormalDistribution(muSigma[0], muSigma[1]);
        
        // kNN parameter specifying the number of the nearest neighbors to be returned by sequential scan under the original distance
        int k = 10;
        
        // Candidate set sizes to be evaluated
        int[] candSetSizes = {
            100, 500, 1000, 1750, 2500, 3500, 5000, 7500, 10000, 12500, 15000,
            20000, 25000, 30000, 40000, 50000, 62500, 75000, 100000, 125000, 150000};

        PrintStream fileOut = new PrintStream(
                "c:\\Data\\2016\\2016_Recall\\Vysledky_DECAF_10NN_mub_sigma_eval.csv");
        // From here on, every println, including the recall table, goes to this file.
        System.setOut(fileOut);
        PrintStream errorOut = new PrintStream(
                "c:\\Data\\2016\\2016_Recall\\Vysledky_DECAF_10NN_mub_sigma_eval_err.csv");
        // Standard error goes to its own file, so the recall table holds only the
        // semicolon-separated rows.
        System.setErr(errorOut);
        
        // Output table header
        System.out.println("Candidate set size;bit count;recall");
        
        // Iterate through all bit counts, and for each of them iterate over 
        // all specified candidate set sizes
        for(int i = 0; i < lengths.length; i++){
            int length = lengths[i];
            
            // The file name depends on the sketch length, e.g. length 64 reads
            // "res_64b_10K_objects_with_mu_sigma.csv" in that folder.
            SortedMap<Float, Float> plotXY = PxEvaluator.parse(csvPathProbBitsDiffer + "res_" + length + "b_10K_objects_with_mu_sigma.csv");
            ProbabilitySketchBitDiffers pxProbabilitySketchBitsDiffer = new ProbabilitySketchBitDiffers(plotXY);
            
            Double sketchesIDim = iDims[i];

            // Create a recall estimator
            RecallEstimator recallEstimator = new RecallEstimator(1_000_000, k,
                    maxDistance, sketchesIDim, length, f, pxProbabilitySketchBitsDiffer, PxEvaluator.getMub(), PxEvaluator.getSigmab(), true);
           
            // Estimate recall for the specified candidate set sizes, and output a line of 
            // the output table
            for(int candSetSize:candSetSizes){
                // Recall is printed as a percentage, e.g. 0.87 becomes 87.0.
                double recall = recallEstimator.estimateRecall(candSetSize)*100;
                System.out.println(candSetSize + ";" + length + ";" + recall);
            }
            // A blank line separates the block of each sketch length.
            System.out.println();
        }
        
    }
    
}
