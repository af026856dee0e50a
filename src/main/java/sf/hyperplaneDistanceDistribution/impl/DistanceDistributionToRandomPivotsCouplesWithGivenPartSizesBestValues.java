package sf.hyperplaneDistanceDistribution.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.objects.LocalAbstractObject;

import sf.hyperplaneDistanceDistribution.DistanceDistibutionToDividingLineToCsv;

/**
 * From a number of well dividing pivot couples selects those, where distances of objects to their hyperplane have the biggest sum.
 */
public class DistanceDistributionToRandomPivotsCouplesWithGivenPartSizesBestValues extends DistanceDistibutionToDividingLineToCsv {

	/**
	 * The ratio of objects in smaller part of pivot couple.
	 */
	public final static Float SIZE_OF_SMALLER_PART = 0.45f;
	
	/**
	 * Maximal number of pivot-pair candidates meeting the part size condition.
	 */
	public final static Integer NUMBER_OF_CAND_PIVOT_PAIRS = 512;

	public DistanceDistributionToRandomPivotsCouplesWithGivenPartSizesBestValues(	List<LocalAbstractObject> pivots,
			List<LocalAbstractObject> objects) {
		super(pivots, objects);
	}

	/**
	 * Works in two stages: first up to 512 well-dividing pairs in index order, then the
	 * pivots.size()/2 of them with the largest sum of distances to their hyperplane.
	 */
	@Override
	public void writeDistanceDistribution(OutputStream os) throws IOException {

		//select pivot-pair candidates which divide objects by hyperplane in right way
		List<LocalAbstractObject[]> pivotPairs = getWellDividingPivotsCandidates(NUMBER_OF_CAND_PIVOT_PAIRS);

		//select those which have maximal sum of distances to their hyperplane
		float[] distsToHypplaneSum = new float[pivotPairs.size()];
		Arrays.fill(distsToHypplaneSum, 0f);
		for (int j = 0; j < objects.size(); j++) {
			LocalAbstractObject obj = objects.get(j);
			for (int i = 0; i < pivotPairs.size(); i++) {
				LocalAbstractObject piv0 = pivotPairs.get(i)[0];
				LocalAbstractObject piv1 = pivotPairs.get(i)[1];
				float d0 = obj.getDistance(piv0);
				float d1 = obj.getDistance(piv1);
				float pivDist = piv0.getDistance(piv1);
				// Same measure as in
				// DistanceDistributionToRandomPivotsCouplesBestHyperplaneDistanceValues. For
				// example, d0=5, d1=3 and pivDist=4 give 2.
				float distToHyperplane = (d0 * d0 - d1 * d1) / (2 * pivDist);
				distToHyperplane = Math.abs(distToHyperplane);
				distsToHypplaneSum[i] += distToHyperplane;
			}
		}

		int resultSize = pivots.size() / 2;

		// Descending order puts the smallest sum last, so trimming removes the pairs with the
		// lowest sums. Equal sums share a key, and the later pair replaces the earlier one.
		TreeMap<Float,LocalAbstractObject[]> pivotPairsMap = new TreeMap<>(new DistanceDistributionToFarPivotsCouples.FloatDescendingComparator());
		for (int i = 0; i < pivotPairs.size(); i++) {
			pivotPairsMap.put(distsToHypplaneSum[i], pivotPairs.get(i));
		}
		while (pivotPairsMap.size()> resultSize){
			pivotPairsMap.remove(pivotPairsMap.lastKey());
		}
		pivotPairs = new ArrayList<>(pivotPairsMap.values());

		// If fewer candidates than pivots.size()/2 were found, fewer pairs are written and only a
		// warning is logged.
		super.writeDistanceDistribution(os, pivotPairs);
	}

	/**
	 * Selects pivot pairs, which divide objects to parts of sizes at least <code>SIZE_OF_SMALLER_PART*objects.size()</code>. 
	 * Returned list has size between 0 and <code>pairsNumber</code>.
	 * @return list of pivot pairs candidates, at most <code>pairsNumber</code> long 
	 */
	public List<LocalAbstractObject[]> getWellDividingPivotsCandidates(int pairsNumber) {
		List<LocalAbstractObject[]> ret = new ArrayList<>();
		
		// selecting at most pairsNumber couples from pivots:
		for (int i = 0; i < pivots.size() - 1; i++) {
			for (int j = i + 1; j < pivots.size(); j++) {
				//if enough pivot pairs is chosen finish
				if (ret.size() == pairsNumber) {
					return ret;
				}
				
				//check whether pivot pair divides objects according to the parametr
				LocalAbstractObject[] pair = new LocalAbstractObject[2];
				pair[0] = pivots.get(i);
				pair[1] = pivots.get(j);
				if (DistanceDistributionToRandomPivotsCouplesWithGivenPartSizes.dividesToPartOfSize(SIZE_OF_SMALLER_PART, pair, objects)) {
					ret.add(pair);
				}
			}
		}
		if (ret.size() != pairsNumber) {
			Logger.getLogger(DistanceDistributionToRandomPivotsCouplesWithGivenPartSizesBestValues.class.getName()).
					log(Level.WARNING, "Not possible to find enought pivot pair meeting condition.");
		}
		return ret;
	}

}
