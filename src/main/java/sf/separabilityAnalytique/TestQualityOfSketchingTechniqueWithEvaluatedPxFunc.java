/*
 * Runs one analytic quality evaluation for a single sketch length. Standard output and error are
 * redirected to files named after that length, and the probability table is read from a CSV path
 * built from it. The normalized quality is then printed together with its settings. The index i
 * selects both the length and the iDim value, so the two arrays are paired by position.
 */
package sf.separabilityAnalytique;

import java.io.FileNotFoundException;
import java.io.PrintStream;

import sf.separability.QualityOfSketchingTechnique;

public class TestQualityOfSketchingTechniqueWithEvaluatedPxFunc {

	public static void main(String[] args) throws FileNotFoundException {
		double maxDistance = 119;
		

		String csvPathProbBitsDiffer = "c:\\Data\\2016\\2016_Recall_Estimation\\Profiset_Decaf\\Probabilities_that_bit_differs\\";

		double[] iDims = {12.20, 17.53, 26.07, 28.99, 29.37, 21.85};
		int[] lengths = {32, 64, 128, 205, 256 };

		// Index into both arrays; 0 pairs length 32 with iDim 12.20.
		int i = 0;
		int length = lengths[i];
		// Both streams are redirected before the evaluation, so all later printing goes to these
		// files.
		System.setErr(new PrintStream("c:\\Data\\2017\\2017_Separability\\Experiments\\Decaf\\" + length + "bits.err"));
		System.setOut(new PrintStream("c:\\Data\\2017\\2017_Separability\\Experiments\\Decaf\\" + length + "bits.out"));
		
		String csvPath = csvPathProbBitsDiffer + "res_" + length + "b_10K_objects_with_mu_sigma.csv";

		QualityOfSketchingTechnique evaluator = new QualityOfSketchingTechniqueAnalytiqueImpl(iDims[i], 0.5,
				csvPath, maxDistance);
		double quality = evaluator.evaluateNormalized();

		System.out.println("Px file: " + csvPathProbBitsDiffer);
		System.out.println("Sketch length: " + length);
		System.out.println("Sketch iDim: " + iDims[i]);
		System.out.println("Normalized quality of sketching technique with max dist " + maxDistance + " is:");
		System.out.println(quality);
	}
}
