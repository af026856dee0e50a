/*
 * Numerically integrates a two-argument function over a triangular region: x1 runs from
 * minDistance to maxX1, and x2 runs from x1 to maxDistance, on a square grid of side step. The
 * constructors fix the function, bounds and step. evaluate first validates the bounds and the
 * function, then adds, for each grid cell, the cell area times the average of its four corner
 * values. Progress and the running total are logged roughly every five percent of the x1 range.
 */
package sf.separabilityAnalytique;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.BivariateFunction;

public class BivariateIntegrator {

	private final BivariateFunction func;
	private final double minDistance;
	private final double maxDistance;
	private final double maxX1;

	/**
	 * Step used when a constructor is given no step or a non-positive one.
	 */
	public static final Double IMPLICIT_STEP = 0.1;
	public final double step;

	public BivariateIntegrator(BivariateFunction func, double minDistance, double maxDistance) {
		this(func, minDistance, maxDistance, maxDistance);
	}

	public BivariateIntegrator(BivariateFunction func, double minDistance, double maxDistance, double maxX1) {
		this(func, minDistance, maxDistance, maxX1, IMPLICIT_STEP);
	}

	public BivariateIntegrator(BivariateFunction func, double minDistance, double maxDistance, double maxX1,
			double step) {
		this.func = func;
		this.minDistance = minDistance;
		this.maxDistance = maxDistance;

		// A non-positive maxX1 falls back to maxDistance, so passing 0 means x1 has no separate
		// limit.
		if (maxX1 <= 0)
			this.maxX1 = maxDistance;
		else
			this.maxX1 = maxX1;

		if (step <= 0)
			this.step = IMPLICIT_STEP;
		else
			this.step = step;
	}


	public double evaluate() {
		checkParams();
		return evaluateWithStep(step);
	}
	
			
	private void checkParams() {
		// Bounds must strictly increase; equal bounds such as 5 and 5 are rejected.
		boolean ok = maxDistance > minDistance;
		ok = ok && func != null;
		
		if(!ok)
			throw new IllegalArgumentException("Bad limits or function func: " + minDistance + ", " + maxDistance + "; " + func);
	}

	private double evaluateWithStep(double step) {
		Logger.getLogger(BivariateIntegrator.class.getName()).log(Level.INFO, "Trying to evaluate with granularity {0}",
				step);
System.err.println("Step: " + step);
		double ret = 0;

		int lastPercentage = 0;
		double lastRet = 0;

		// x1 grows by repeated addition, so its last value can land just under or just over maxX1,
		// which adds or drops one column.
		for (double x1 = minDistance; x1 <= maxX1; x1 += step) {

			double percentageDone = (x1 - minDistance) / (maxX1 - minDistance);
			percentageDone = percentageDone * 100;
			// Logs only after passing five points above the last logged percentage, which gives
			// about twenty messages per run.
			if (percentageDone > lastPercentage + 5) {
				Logger.getLogger(BivariateIntegrator.class.getName()).log(Level.INFO,
						"Done {0} percent. Current result: {1}. Diff: {2}",
						new Object[] { percentageDone, ret, ret - lastRet });
				lastPercentage = (int) percentageDone;
				lastRet = ret;
			}

			// Starting x2 at x1 keeps the sum to cells on or above the diagonal x2 = x1; corners
			// at x + step reach one step past each bound.
			for (double x2 = x1; x2 <= maxDistance; x2 += step) {

				double a = func.value(x1, x2);
				double b = func.value(x1 + step, x2);
				double c = func.value(x1, x2 + step);
				double d = func.value(x1 + step, x2 + step);

				// Cell volume is the area step*step times the mean of the four corners; for
				// example, step 0.1 with all corners equal to 1 gives 0.01.
				double volume = step / 4 * step * (a + b + c + d);

				ret += volume;
			}

		}

		return ret;
	}

}
