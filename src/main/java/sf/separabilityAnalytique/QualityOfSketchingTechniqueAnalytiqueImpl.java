/*
 * Supplies the analytic separability measure to the QualityOfSketchingTechnique base class.
 * Whenever the base class requests one, the probability table plotXY is wrapped in
 * ProbabilitySketchBitDiffers and combined with iDim and balanceOfBits into a
 * SepDistsx1x2InHammSpaceAnalytiqueImpl. The static evaluateQualityOfSketches builds the
 * probability table and iDim from the given distances and stored sketches, then prints the
 * normalized quality.
 */
package sf.separabilityAnalytique;

import java.io.FileNotFoundException;
import java.util.Map;
import java.util.SortedMap;

import sf.recallEstimation.UnivariateFunctionImpl.ProbabilitySketchBitDiffers;
import sf.recallEstimation.pxEvaluator.PxEvaluator;
import sf.recallEstimation.pxEvaluator.PxEvaluatorOnCreatedSketches;
import sf.separability.QualityOfSketchingTechnique;
import sf.separability.SepDistsx1x2InHammSpace;

public class QualityOfSketchingTechniqueAnalytiqueImpl extends QualityOfSketchingTechnique {

	private final double iDim;
	private final double balanceOfBits;
	private final SortedMap<Float, Float> plotXY;


	protected QualityOfSketchingTechniqueAnalytiqueImpl(double iDim, double balanceOfBits,String csvFileWithPxValues, double maxDistance) {
		// Reads the probability table from the CSV file through PxEvaluator.parse, then delegates
		// to the map-based constructor.
		this(iDim, balanceOfBits, PxEvaluator.parse(csvFileWithPxValues), maxDistance);
	}

	
	
	protected QualityOfSketchingTechniqueAnalytiqueImpl(double iDim,double balanceOfBits,
			SortedMap<Float, Float> plotXY, double maxDistance) {
		super(maxDistance);
		this.iDim = iDim;
		this.balanceOfBits = balanceOfBits;
		this.plotXY = plotXY;
	}

	

	@Override
	protected SepDistsx1x2InHammSpace createInstanceSepDistsx1x2InHammSpace() {
		// A new px function wrapping plotXY is created on every call.
		ProbabilitySketchBitDiffers px = new ProbabilitySketchBitDiffers(plotXY);
		
		return new SepDistsx1x2InHammSpaceAnalytiqueImpl(iDim, balanceOfBits, px);
	}
	
	public static void evaluateQualityOfSketches(Map<String[], Float> distsOnData, String sketchesPath,
			Integer sketchLength, String output, double maxDistance, double maxX1, int distInterval,
			int numberOfObjectsToUse, float balanceOfBits) throws FileNotFoundException {

		PxEvaluatorOnCreatedSketches pxEvaluator = new PxEvaluatorOnCreatedSketches(distsOnData, sketchesPath,
				sketchLength, distInterval);
		// Builds the sorted table that becomes the px function of the measure.
		SortedMap<Float, Float> map = pxEvaluator.evaluateProbabilities();
		float iDim = pxEvaluator.getiDim();
// Output is semicolon-separated, matching the label printed before the quality value.
System.out.println("iDim:;" + iDim);
System.out.flush();
		QualityOfSketchingTechniqueAnalytiqueImpl evaluator = new QualityOfSketchingTechniqueAnalytiqueImpl(iDim,
				balanceOfBits, map, maxDistance);
		double quality = evaluator.evaluateNormalized(maxX1);
		System.out.print("Normalized quality of sketching technique with max dist " + maxDistance + " is:;");
		System.out.println(quality);
	}

}
