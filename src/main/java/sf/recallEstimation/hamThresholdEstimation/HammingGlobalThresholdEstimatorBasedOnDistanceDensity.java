package sf.recallEstimation.hamThresholdEstimation;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.integration.BaseAbstractUnivariateIntegrator;

import sf.recallEstimation.RecallEstimator;
import sf.recallEstimation.UnivariateFunctionImpl.PxbSmallBinAnalogue;
import sf.recallEstimation.integrating.OnePeakPositiveFunctionIntegrator;

/**
 * For one sketch length, this finds x0, the distance within which k of the nDatasetSize objects
 * are expected. It then tabulates cumulative Hamming-distance probabilities. Both tables are built
 * lazily on first use and cached.
 */
public class HammingGlobalThresholdEstimatorBasedOnDistanceDensity {
    
    private final int nDatasetSize;
    
    private final int k;
    
    private final double maxDistance;
    
    private final Double sketchesIDim;

    private final UnivariateFunction fxDistDistr;
    
    private final UnivariateFunction pxProbSkBitsDif;
            
    private final int bSkLength;
    
    private final double x0;
    
    /**
     * This estimation algorithm is based on finding a distance x0 satisfying the following equation
     * 
     * n(0,x0) = k
     * 
     * where 
     *   n is size of the dataset,
     *   k is the number of nearest neighbors to be found.
     *   
     * The computation is based on the original distance distribution function 
     * 
     * @param nDatasetSize Size of the dataset
     * @param k Number of nearest neighbors to be found
     * @param maxDistance Maximum original distance
     * @param sketchesIDim Intrinsic dimensionality of the sketches
     * @param bSkLength Sketch length in bits
     * @param fxDistDistr Original distance distribution
     * @param pxProbSkBitsDif Probability sketches' bits differ with respect to their original distance
     */
    public HammingGlobalThresholdEstimatorBasedOnDistanceDensity(
            int nDatasetSize, int k, double maxDistance, Double sketchesIDim, 
                int bSkLength, UnivariateFunction fxDistDistr, 
                    UnivariateFunction pxProbSkBitsDif){
        
        this.nDatasetSize = nDatasetSize;
        this.k = k;
        this.maxDistance = maxDistance;
        this.fxDistDistr = fxDistDistr;
        this.bSkLength = bSkLength;
        this.pxProbSkBitsDif = pxProbSkBitsDif;
        this.sketchesIDim = sketchesIDim;
        
        // Find a distance x0 satisfying n(0,x0) = k. The idea of estimation 
        // algorithm is based on this distance. Here we estimate x0 for p_x0_b. 
        x0 = estimateX0();
    }
    
    /**
     * Estimates x0 by solving the equation n(0,x0) = k by the bisection method 
     * @return A distance x0 satisfying n(0,x0) = k
     */
    private double estimateX0(){
        
        // The steps halve (max/4, max/8, ...) and add up to less than max/2. So curX0 never leaves
        // the interval (0, maxDistance).
        double curX0 = maxDistance / 2d;
        double curStep = maxDistance / 4d;
        // The tolerance is on the expected object count, not on the distance.
        double maxDev = 0.00000001d;
        double curDev = Double.MAX_VALUE;
        
        // Integrator of the original distance density over the range [0, maxDistance]
        BaseAbstractUnivariateIntegrator integrator = new OnePeakPositiveFunctionIntegrator(0, maxDistance);

        // ends also once the step no longer moves curX0 (e.g. fewer than k objects expected within maxDistance)
        while(Math.abs(curDev) > maxDev && curX0 + curStep != curX0){

            // Expected number of objects within the distance curX0
            // -- numeric integration
            double curK = nDatasetSize * integrator.integrate(
                    Integer.MAX_VALUE, fxDistDistr, 0, curX0);
            curDev = curK - k;
            
            if(curDev < 0){
               curX0 = curX0 + curStep;
            }
            else{
               // curX0 moves after curDev is measured, so the returned value lies at most one
               // final step away from the last evaluated point.
               curX0 = curX0 - curStep;
            }
            
            curStep = curStep / 2d;
            
        }
        
        Logger.getLogger(RecallEstimator.class.getName()).log(
                Level.INFO, "Finished evaluating x0: {0}", Double.toString(curX0));
        
        return curX0;

    }

    public int getnDatasetSize() {
        return nDatasetSize;
    }

    public int getK() {
        return k;
    }

    public double getMaxDistance() {
        return maxDistance;
    }

    public Double getSketchesIDim() {
        return sketchesIDim;
    }

    public int getbSkLength() {
        return bSkLength;
    }
    
    public double getX0(){
        return x0;
    }

    private double[] px0bCumulative = null;
    
    /**
     * Returns a cumulative probability p(x0,b) 
     * 
     * @param b Hamming distance threshold
     * @return Probability that sketches of objects at distance x0 differ in at most b bits
     */
    public double estimateProbabilityX0UpToB(int b){
        
        // Use the cached value if available
        if(px0bCumulative != null)
            return px0bCumulative[b];
        
        // Table to store probabilities p(x0,b)
        double[] px0b = new double[bSkLength+1];
        px0bCumulative = new double[bSkLength+1];
        
        // Probability that two sketches' bits are different. During 
        // evaluation, the x value is set to x0
        double pxProbSkBitsDifX = pxProbSkBitsDif.value(x0);

        // The function defining a distribution of differing bits of two sketches
        PxbSmallBinAnalogue pxb = new PxbSmallBinAnalogue(bSkLength, sketchesIDim, pxProbSkBitsDifX);

        double sum = 0d;
        for(int i = 0; i <= bSkLength; i++){
          // px0b[i] is the probability that sketches of objects at distance x0 differ in exactly i
          // bits.
          px0b[i] = pxb.value(i);

          sum += px0b[i];

          // Running sum, e.g. px0b = 0.1, 0.3 gives cumulative 0.1, 0.4.
          px0bCumulative[i] = sum;

        }
        
        return px0bCumulative[b];
    }
    
    private double[] filteredObjectsCumulative = null;

    
    /**
     * Returns the fraction of objects that are filtered out from examining under the 
     * original distance wrt Hamming threshold b.
     * @param b Hamming distance threshold
     * @return Fraction of objects whose sketches differ in more than b bits
     */
    public double estimateNumberOfFilteredObjects(int b){
        
        // Use the cached value if available
        if(filteredObjectsCumulative != null)
            return filteredObjectsCumulative[b];        
        
        // Table to store probabilities of differing bit counts
        double[] filteredObjects = new double[bSkLength+1];
        filteredObjectsCumulative = new double[bSkLength+1];

        // Distribution of differing bits when the probability that a bit differs is 0.5
        PxbSmallBinAnalogue pxb = new PxbSmallBinAnalogue(bSkLength, sketchesIDim, 0.5d);

        double sum = 0d;
        for(int i = 0; i <= bSkLength; i++){
          filteredObjects[i] = pxb.value(i);

          sum += filteredObjects[i];

          // 1 - sum is the probability of more than i differing bits, e.g. sum 0.2 gives 0.8.
          // Rounding may leave a tiny nonzero value at i = bSkLength.
          filteredObjectsCumulative[i] = (1 - sum);

        }
        
        
        return filteredObjectsCumulative[b];
    }
    
}
