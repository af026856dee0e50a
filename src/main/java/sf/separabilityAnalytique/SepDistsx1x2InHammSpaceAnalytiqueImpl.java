/*
 * For two distances x1 and x2, computes a separability score from the bit-difference probabilities
 * px(x1) and px(x2). The score is their difference divided by the square root of their summed
 * variances p(1 - p), scaled by 2*sqrt(iDim) and a bit-balance factor.
 */
package sf.separabilityAnalytique;

import org.apache.commons.math3.analysis.UnivariateFunction;

import sf.separability.SepDistsx1x2InHammSpace;

public class SepDistsx1x2InHammSpaceAnalytiqueImpl extends SepDistsx1x2InHammSpace {

	private final double iDim;
	private final double balanceOfBits;
	private final UnivariateFunction px;

	public SepDistsx1x2InHammSpaceAnalytiqueImpl(double iDim, double balanceOfBits,
			UnivariateFunction px) {
		this.iDim = iDim;
		this.balanceOfBits = balanceOfBits;
		this.px = px;
	}
	
	public SepDistsx1x2InHammSpaceAnalytiqueImpl(double iDim,  UnivariateFunction px) {
		// A balance of 0.5 makes the factor sqrt(1/(2*0.25) - 1) = 1.
		this(iDim, 0.5d, px);
	}

	@Override
	public double value(double x1, double x2) {
		double ret = 2 * Math.sqrt(iDim);
		ret *= Math.sqrt((1 / (2 * balanceOfBits * (1 - balanceOfBits)) - 1));
		ret *= f(px.value(x1), px.value(x2));

		return ret;
	}

	private double f(double px1, double px2) {
		double numerator = px2 - px1;

		double denominator = px1 * (1 - px1) + px2 * (1 - px2);

		// Zero variance, for example when both probabilities are 0 or 1, yields 0 instead of
		// dividing by zero.
		if (denominator == 0)
			return 0;
		else
			return numerator / Math.sqrt(denominator);
	}

}
