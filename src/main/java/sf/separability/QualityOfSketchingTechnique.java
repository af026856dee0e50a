/*
 * Supports estimating a sketching technique's quality by integrating a two-variable function
 * supplied by a subclass over a range bounded by maxDistance. Subclasses provide only
 * createInstanceSepDistsx1x2InHammSpace. The evaluate methods pass that function to
 * BivariateIntegrator and return the integral, either divided by maxDistance squared or unscaled.
 * Static helpers supply the integration step size, fixed tables of median recalls per sketch file,
 * and the Pearson correlation between those recalls and quality estimates.
 */
package sf.separability;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import org.apache.commons.math3.analysis.BivariateFunction;

import sf.separabilityAnalytique.BivariateIntegrator;

public abstract class QualityOfSketchingTechnique {

    /**
     * Upper bound of the integration range. It is also the divisor applied twice in
     * evaluateNormalized(double, double).
     */
    protected final double maxDistance;

    protected QualityOfSketchingTechnique(double maxDistance) {
        this.maxDistance = maxDistance;
    }

    /**
     * Perform normalized integrating over x1, x2 (note that tau=x1 * test collection size x = x2 * int size of sketches)
     * subdivisions = default is used.
     * @return 
     */
    public double evaluateNormalized() {
        // Passing -1 selects the integrator constructor that takes no x1 bound, and the result is
        // left unscaled.
        return evaluateNormalized(-1);
    }
    
    /**
     * Unlike the one-argument form, this divides the integral by maxDistance twice. For example,
     * an integral of 7080.5 with maxDistance 119 gives 7080.5 / 14161 = 0.5. A negative maxX1
     * passes maxDistance in its place.
     */
    public double evaluateNormalized(double maxX1, double stepIntegrating) {
        BivariateFunction sepx1x2 = createInstanceSepDistsx1x2InHammSpace();
        BivariateIntegrator integrator;

        if (maxX1 >= 0) {
            integrator = new BivariateIntegrator(sepx1x2, 0, maxDistance, maxX1, stepIntegrating);
        } else {
            integrator = new BivariateIntegrator(sepx1x2, 0, maxDistance, maxDistance, stepIntegrating);
        }

        double quality = integrator.evaluate();
        return quality / maxDistance / maxDistance;
    }
    
    /**
     * Perform normalized integrating over x1, x2 (note that tau=x1 * test collection size x = x2 * int size of sketches)
     * @param maxX1
     * subdivisions = default is used.
     * @return 
     */ 
    public double evaluateNormalized(double maxX1) {
        BivariateFunction sepx1x2 = createInstanceSepDistsx1x2InHammSpace();
        BivariateIntegrator integrator;

        if (maxX1 >= 0) {
            integrator = new BivariateIntegrator(sepx1x2, 0, maxDistance, maxX1);
        } else {
            integrator = new BivariateIntegrator(sepx1x2, 0, maxDistance);
        }

        double quality = integrator.evaluate();
        // Returned without any division, whichever constructor was used.
        return quality;
    }

    
    /**
     * Called on every evaluate call, so each integration works on a freshly created function
     * instance.
     */
    protected abstract BivariateFunction createInstanceSepDistsx1x2InHammSpace();

    /**
     * Returns start size for integrating (step size will be used as start size).
     * @param maxDistance
     * @param countOfIntervals
     * @return 
     */
    public static float getStepSize(float maxDistance, int countOfIntervals) {
        // Uses float division, so zero intervals yields Infinity rather than an exception.
        return maxDistance / countOfIntervals;
    }

    /**
     * Reference recalls keyed as technique_percent_length. This table has 16 entries, with NSP and
     * THRR present only at lengths 064 and 128.
     */
    public static Map<String, Double> getMedianRecallsSIFT() {
        Map<String, Double> ret = new HashMap<>();
        ret.put("BP_50_064", 0.44);
        ret.put("BP_50_128", 0.61);
        ret.put("BP_50_192", 0.71);
        ret.put("BP_50_256", 0.74);

        ret.put("GHP_50_064", 0.51);
        ret.put("GHP_50_128", 0.73);
        ret.put("GHP_50_192", 0.82);
        ret.put("GHP_50_256", 0.87);

        ret.put("GHP_80_064", 0.30);
        ret.put("GHP_80_128", 0.54);
        ret.put("GHP_80_192", 0.66);
        ret.put("GHP_80_256", 0.76);

        ret.put("NSP_50_064", 0.53);
        ret.put("NSP_50_128", 0.79);

        ret.put("THRR_50_064", 0.57);
        ret.put("THRR_50_128", 0.79);
        return ret;
    }

    /**
     * Twenty entries covering every technique at all four lengths. These are the keys listed by
     * addFiles in EstimateQualityOfSketchingTechnique.
     */
    public static Map<String, Double> getMedianRecallsDeCAF() {
        Map<String, Double> ret = new HashMap<>();
        ret.put("BP_50_256", 0.11);
        ret.put("BP_50_192", 0.10);
        ret.put("BP_50_064", 0.06);
        ret.put("BP_50_128", 0.09);

        ret.put("GHP_80_064", 0.34);
        ret.put("NSP_50_064", 0.40);
        ret.put("GHP_50_064", 0.42);
        ret.put("THRR_50_064", 0.56);

        ret.put("GHP_80_128", 0.57);
        ret.put("GHP_80_192", 0.68);
        ret.put("GHP_50_128", 0.62);
        ret.put("NSP_50_128", 0.63);

        ret.put("GHP_50_192", 0.71);
        ret.put("GHP_50_256", 0.77);
        ret.put("GHP_80_256", 0.78);
        ret.put("NSP_50_192", 0.74);

        ret.put("THRR_50_128", 0.75);
        ret.put("NSP_50_256", 0.80);
        ret.put("THRR_50_192", 0.84);
        ret.put("THRR_50_256", 0.88);

        return ret;
    }

    /**
     * Also twenty entries with the same keys as the DeCAF table, holding different values.
     */
    public static Map<String, Double> getMedianRecallsDeCAF100NoReranking() {
        Map<String, Double> ret = new HashMap<>();
        ret.put("BP_50_064", 0.01);
        ret.put("BP_50_128", 0.02);
        ret.put("BP_50_192", 0.03);
        ret.put("BP_50_256", 0.03);

        ret.put("GHP_50_064", 0.08);
        ret.put("GHP_50_128", 0.14);
        ret.put("GHP_50_192", 0.18);
        ret.put("GHP_50_256", 0.20);

        ret.put("GHP_80_064", 0.06);
        ret.put("GHP_80_128", 0.13);
        ret.put("GHP_80_192", 0.16);
        ret.put("GHP_80_256", 0.21);

        ret.put("NSP_50_064", 0.07);
        ret.put("NSP_50_128", 0.15);
        ret.put("NSP_50_192", 0.20);
        ret.put("NSP_50_256", 0.23);

        ret.put("THRR_50_064", 0.12);
        ret.put("THRR_50_128", 0.19);
        ret.put("THRR_50_192", 0.24);
        ret.put("THRR_50_256", 0.27);
        return ret;
    }
    
    /**
     * Returns correlations of each item in qualityEstimations with given values in median recalls.
     * @param qualityEstimations
     * @param medianRecalls
     * @return 
     */
    public static double[] getCorrelations(Map<String, Double>[] qualityEstimations, Map<String, Double> medianRecalls) {
        // This one array is reused for every estimator. It is refilled identically each pass
        // because the same key set is iterated in the same order.
        double[] recalls = new double[medianRecalls.size()];
        Set<String> sketchFiles = medianRecalls.keySet();
        double[] ret = new double[qualityEstimations.length];
        for (int i = 0; i < qualityEstimations.length; i++) {
            Map<String, Double> qualityEstimation = qualityEstimations[i];
            // A size mismatch is only logged. The loop still reads every recall key from the
            // estimation map, so a missing key throws NullPointerException on unboxing. An
            // estimation map with fewer entries than the recall map overflows the estimations
            // array.
            if (qualityEstimation.size() != medianRecalls.size()) {
                Logger.getLogger(QualityOfSketchingTechnique.class.getName()).log(Level.WARNING, "Different number of estimations and recall values");
            }
            double[] estimations = new double[qualityEstimation.size()];

            int c = 0;
            Iterator<String> it = sketchFiles.iterator();
            while (it.hasNext()){
                String key = it.next();
                recalls[c] = medianRecalls.get(key);
                estimations[c] = qualityEstimation.get(key);
                c++;
            }

            // Each recall and estimate share an array position because both were read under the
            // same key.
            ret[i] = Tools.pearsonCorrelationCoefficient(recalls, estimations);
        }
        return ret;
    }

}
