/*
 * Integrates a two-argument function over grid cells whose lower-left corner lies strictly above
 * the diagonal, with x2 from minDistance to maxX1 and x1 from minDistance up to x2. Each cell adds
 * the cell area times the mean of its four corner values, and a cell is skipped when any corner
 * equals -Double.MAX_VALUE. maxX1 and step fall back to maxDistance and IMPLICIT_STEP when not
 * positive, and evaluate validates the bounds before summing.
 */
package sf.separabilityAnalytique;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.BivariateFunction;

public class BivariateIntegratorLuciaOld {

	private final BivariateFunction func;
	private final double minDistance;
	private final double maxDistance;
	private final double maxX1;

	/**
	 * Step used when a constructor is given no step or a non-positive one.
	 */
	public static final Double IMPLICIT_STEP = 0.1;
	public final double step;

	public BivariateIntegratorLuciaOld(BivariateFunction func, double minDistance, double maxDistance) {
		this(func, minDistance, maxDistance, maxDistance);
	}

	public BivariateIntegratorLuciaOld(BivariateFunction func, double minDistance, double maxDistance, double maxX1) {
		this(func, minDistance, maxDistance, maxX1, IMPLICIT_STEP);
	}

	public BivariateIntegratorLuciaOld(BivariateFunction func, double minDistance, double maxDistance, double maxX1,
			double step) {
		this.func = func;
		this.minDistance = minDistance;
		this.maxDistance = maxDistance;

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
		boolean ok = maxDistance > minDistance;
		ok = ok && func != null;
		
		if(!ok)
			throw new IllegalArgumentException("Bad limits or function func: " + minDistance + ", " + maxDistance + "; " + func);
	}

	private double evaluateWithStep(double step) {
		Logger.getLogger(BivariateIntegratorLucia.class.getName()).log(Level.INFO, "Trying to evaluate with granularity {0}",
				step);
System.err.println("Step: " + step);
		double ret = 0;

		int lastPercentage = 0;
		double lastRet = 0;

		for (double x2 = minDistance; x2 <= maxX1; x2 += step) {
			// x1 advances inside the body, before the skip check, so a skipped cell still moves
			// the loop forward; placing the increment after continue would never end the loop.
			for (double x1 = minDistance; x1 < x2; ) {
				
				double a = func.value(x1, x2);
				double b = func.value(x1 + step, x2);
				double c = func.value(x1, x2 + step);
				double d = func.value(x1 + step, x2 + step);
				
				x1 += step;
				
				// A single corner equal to -Double.MAX_VALUE removes the whole cell from the sum.
				if(a == -Double.MAX_VALUE || b == -Double.MAX_VALUE || c == -Double.MAX_VALUE || d == -Double.MAX_VALUE) {
					//Skip cells with an invalid corner value
					continue;
				}
				
				// For example, step 0.1 with corners 2, 2, 4 and 4 gives 0.01 * 12 / 4 = 0.03.
				double volume = step * step * (a + b + c + d) / 4;

				ret += volume;
			}

		}

		return ret;
	}

}
