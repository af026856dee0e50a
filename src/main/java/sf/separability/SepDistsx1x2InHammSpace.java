/*
 * Abstract base that adds nothing to Commons Math BivariateFunction; subclasses implement value(x,
 * y).
 */
package sf.separability;

import org.apache.commons.math3.analysis.BivariateFunction;

public abstract class SepDistsx1x2InHammSpace implements BivariateFunction {
                           
}
