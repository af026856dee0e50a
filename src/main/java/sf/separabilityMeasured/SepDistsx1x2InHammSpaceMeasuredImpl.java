package sf.separabilityMeasured;

import java.awt.geom.Point2D;
import java.util.List;

import main.tools.Tools;

import sf.separability.SepDistsx1x2InHammSpace;

/**
 * The class represents measured separability of objects (not the associated sketches).
 * The specific case of the measured separability is the estimated separability distsx1x2 InHammSpace
 */
public class SepDistsx1x2InHammSpaceMeasuredImpl extends SepDistsx1x2InHammSpace {
    /**
     * Points (x, mean Hamming distance), looked up by interpolation.
     */
    private final List<Point2D.Float> meansOfPxbForX;
    /**
     * Points (x, variance of Hamming distance), sharing the x values of the means.
     */
    private final List<Point2D.Float> variancesOfPxbForX;
    private final List<Point2D.Float> sketchesPairsCounts;
    /** y value of the first sketches pairs count entry, -1 if no counts are given */
    private final int hamDistsCountsForWeights;

    /**
     * The specific implementation of SepDistsx1x2InHammSpaceMeasured,
     * which does not use counts of sketches pairs
     * @param meansOfPxbForX the function that defines potentials of sketches
     * @param variancesOfPxbForX the function that defines deviations of sketches
     */
    public SepDistsx1x2InHammSpaceMeasuredImpl(List<Point2D.Float> meansOfPxbForX,
                                                                List<Point2D.Float> variancesOfPxbForX) {
        this(meansOfPxbForX, variancesOfPxbForX, null);
    }

    /**
     *
     * @param meansOfPxbForX the function that defines potentials of objects
     * @param variancesOfPxbForX the function that defines variances of objects - estimates of deviation
     * @param sketchesPairsCounts Values for amount of sketches pairs for corresponding x (X, IfB number). Null value means NO weighting
     */
    SepDistsx1x2InHammSpaceMeasuredImpl(List<Point2D.Float> meansOfPxbForX,
                                               List<Point2D.Float> variancesOfPxbForX,
                                               List<Point2D.Float> sketchesPairsCounts) {
        this.meansOfPxbForX = meansOfPxbForX;
        this.variancesOfPxbForX = variancesOfPxbForX;
        this.sketchesPairsCounts = sketchesPairsCounts;
        // Only the y of the first entry is kept, truncated to int. An empty counts list throws
        // here.
        if (sketchesPairsCounts != null)
            this.hamDistsCountsForWeights = (int)sketchesPairsCounts.get(0).y;
        else
            this.hamDistsCountsForWeights = -1;
    }
    
    /**
     * It is possible to override the value of separability directly in inherited classes
     * @param x1 the first hamming distance parameter
     * @param x2 the second hamming distance parameter
     * @return separability of given hamming distances
     */
    @Override
    public double value(double x1, double x2) {
        // Both parameters are converted to float before interpolating, so precision beyond float
        // is lost.
        float m1 = Tools.interpolatePoints(meansOfPxbForX, (float) x1);
        float m2 = Tools.interpolatePoints(meansOfPxbForX, (float) x2);
        float s1 = Tools.interpolatePoints(variancesOfPxbForX, (float) x1);
        float s2 = Tools.interpolatePoints(variancesOfPxbForX, (float) x2);
        // Difference of means over the root of the average variance. For example m1=10, m2=20,
        // s1=4, s2=12 gives 10/sqrt(8) ≈ 3.54. The result is negative when x2 has the smaller
        // mean. When both variances are 0 the result is infinite or NaN.
        double ret = (m2 - m1)/Math.sqrt((s1 + s2)/ 2);
        return ret;
    }
}
