package sf.hyperplaneDistanceDistribution.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import velverix.objects.LocalAbstractObject;

import sf.hyperplaneDistanceDistribution.DistanceDistibutionToDividingLineToCsv;

/**
 * Gives the distance distribution to the hyperplanes of <code>pivot.size()/2</code> pivot pairs.<br/>
 * The pivot pairs are chosen among those which divide the set of all data objects in selected ratio of objects in smaller part. 
 */
public class DistanceDistributionToRandomPivotsCouplesWithGivenPartSizes extends DistanceDistibutionToDividingLineToCsv {

	/**
	 * The ratio of objects in smaller part of pivot's couple.
	 */
	public final static Float SIZE_OF_SMALLER_PART = 0.45f;

	public DistanceDistributionToRandomPivotsCouplesWithGivenPartSizes(	List<LocalAbstractObject> pivots,
			List<LocalAbstractObject> objects) {
		super(pivots, objects);
	}

	@Override
	public void writeDistanceDistribution(OutputStream os) throws IOException {

		List<LocalAbstractObject[]> pivotPairs = new ArrayList<LocalAbstractObject[]>();

		int resultSize = pivots.size() / 2;

		// selecting the first resultSize couples from pivots meeting the condition:
		for (int i = 0; i < pivots.size() - 1 && pivotPairs.size() != resultSize; i++) {
			for (int j = i + 1; j < pivots.size() && pivotPairs.size() != resultSize; j++) {
				LocalAbstractObject[] pair = new LocalAbstractObject[2];
				pair[0] = pivots.get(i);
				pair[1] = pivots.get(j);

				if (dividesToPartOfSize(SIZE_OF_SMALLER_PART, pair, objects)) {
					pivotPairs.add(pair);
				}
			}
		}

		// Fails instead of writing fewer than pivots.size()/2 pairs.
		if (pivotPairs.size() != resultSize) {
			throw new RuntimeException("Not possible to find enought pivot pair meeting condition.");
		}

		super.writeDistanceDistribution(os, pivotPairs);
	}

	/**
	 * Returns true when the pair of pivots divides the given set of objects to parts the smaller
	 * of which has size <code>&ge; (objects.size()*minPercentilInSmallerPart)</code>.
	 * @param minPercentilInSmallerPart a normalized float value from interval [0,1]
	 * @param pivotPair the two pivots defining the division
	 * @param objects objects division of which is to be tested
	 * @return true if the smaller part is big enough
	 */
	public static boolean dividesToPartOfSize(float minPercentilInSmallerPart, LocalAbstractObject[] pivotPair, List<LocalAbstractObject> objects) {
		int sumOfObjects = 0;
		for (LocalAbstractObject object : objects) {
			// Objects at equal distance from both pivots count to the second pivot's side.
			if (pivotPair[0].getDistance(object) < pivotPair[1].getDistance(object)) {
				sumOfObjects++;
			}
		}

		// For example, 40 of 100 objects closer to the first pivot give 0.4, and min(0.4, 0.6)=0.4
		// is below 0.45, so the result is false. An empty object list gives NaN, so the result is
		// always false.
		float average = (float) sumOfObjects / objects.size();
		average = Math.min(average, 1 - average); // represents ratio in smaller part
		return (average >= minPercentilInSmallerPart);
	}

}
