/*
 * Integrates a two-argument function over grid points with x2 below t and x1 strictly below x2,
 * weighting each point's value by how many of its four grid neighbours lie inside that region.
 * evaluate validates the bounds, then visits every point in a double loop. getValidNeighboursCount
 * scores the neighbours through isValidPoint, and the score is mapped to a number of quarter
 * cells. The weighted sum is finally scaled by the cell area step*step.
 */
package sf.separabilityAnalytique;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.BivariateFunction;

public class BivariateIntegratorLucia {

	private final BivariateFunction func;
	private final double min;
	private final double max;
	/**
	 * Upper limit for x2; a non-positive value falls back to max.
	 */
	private final double t;

	public final double step;

	public BivariateIntegratorLucia(BivariateFunction func, double min, double max, double t, double step) {
		this.func = func;
		this.min = min;
		this.max = max;

		if (t <= 0) {
			this.t = max;
		} else {
			this.t = t;
		}

		// The step is kept exactly as given, with no default for zero or negative values.
		this.step = step;
	}

	public double evaluate() {
		checkParams();
		return evaluateWithStep(step);
	}

	private void checkParams() {
		boolean ok = max > min;
		ok = ok && func != null;

		if (!ok) {
			throw new IllegalArgumentException("Bad limits or function func: " + min + ", " + max + "; " + func);
		}
	}

	private double evaluateWithStep(double step) {
		Logger.getLogger(BivariateIntegratorLucia.class.getName()).log(Level.INFO, "Trying to evaluate with step {0}",
				step);
		double ret = 0;

		for (double x2 = min; (t - x2) / step > 1e-6; x2 += step) { // x2 < t up to the rounding of the summed steps

			// x1 stays strictly below x2, so points on the diagonal are never summed.
			for (double x1 = min; x1 < x2; x1 += step) {
				float numberOfCellsToParticipate;

				// The exact comparisons with 0 and step rely on the loops starting at min; they
				// can match only when min is 0.
				if (x1 == 0 && x2 == step) {
					// Special case: x1 = 0, x2 = step
					numberOfCellsToParticipate = 0;
				} else if (Math.abs((max - x2) / step - 1) < 1e-6 && x1 == 0) {
					// Special case: x1 = 0, x2 = max - step
					numberOfCellsToParticipate = 1;
				} else {
					// The score is the sum of four neighbour values, each 0, 0.75 or 1; for
					// example, two interior neighbours and two next to the diagonal sum to 3.5,
					// which maps to 4 quarters.
					float validNeighboursCount = getValidNeighboursCount(x1, x2, step);

					if (validNeighboursCount == 1) {
						numberOfCellsToParticipate = 1;
					} else if (validNeighboursCount == 2) {
						numberOfCellsToParticipate = 2;
					} else if (validNeighboursCount == 2.5) {
						numberOfCellsToParticipate = 2;
					} else if (validNeighboursCount == 3) {
						numberOfCellsToParticipate = 2;
					} else if (validNeighboursCount == 3.5) {
						numberOfCellsToParticipate = 4;
					} else if (validNeighboursCount == 4) {
						numberOfCellsToParticipate = 4;
					} else {
						// Any score outside the listed values stops the whole evaluation with an
						// exception.
						throw new RuntimeException("Not working properly. Bad cell with value " + validNeighboursCount);
					}
				}

				// Counts quarters of a cell: 4 gives weight 1, 2 gives 0.5 and 0 drops the point.
				float weight = numberOfCellsToParticipate / 4;
				ret += weight * func.value(x1, x2);
			}

		}

		// Each point stands for one cell, so multiplying the weighted sum by the cell area gives
		// the integral estimate.
		ret = ret * step * step;
		return ret;
	}

	/**
	 * Adds the scores of the left, right, lower and upper neighbours of (x1, x2).
	 */
	private float getValidNeighboursCount(double x1, double x2, double step) {
		float ret = 0;

		ret += isValidPoint(x1 - step, x2, step);
		ret += isValidPoint(x1 + step, x2, step);
		ret += isValidPoint(x1, x2 - step, step);
		ret += isValidPoint(x1, x2 + step, step);

		return ret;
	}

	private float isValidPoint(double x1, double x2, double step) {
		if (x1 < 0 || x2 < 0) {
			// Outside map
			return 0;
		}

		// Points within a millionth of a step of max in x1, or of t in x2, count as outside, as do
		// points past those limits.
		if ((max - x1) / step <= 1e-6 || (t - x2) / step <= 1e-6) {
			// Outside map
			return 0;
		}

		// grid coordinates are compared in whole steps: the summed steps carry rounding errors
		long stepsToDiagonal = Math.round((x2 - x1) / step);
		// A point two or more steps above the diagonal is a full neighbour. One step above counts
		// as three quarters, and on or below counts as none. For example, (0.1, 0.2) with step 0.1
		// is one step above, giving 0.75.
		if (stepsToDiagonal > 1) {
			return 1;
		} else {
			if (stepsToDiagonal == 1) {
				// Point right next to the diagonal
				return 0.75f;
			} else {
				// Outside diagonal
				return 0;
			}
		}

	}
}
