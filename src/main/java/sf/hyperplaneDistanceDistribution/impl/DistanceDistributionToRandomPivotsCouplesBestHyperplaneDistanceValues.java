/*
 * Scores each pivot pair by the sum of absolute distances of all objects to the pair's dividing
 * hyperplane. It keeps the pivots.size()/2 highest-scoring pairs for the inherited CSV writer. The
 * scoring method can also be called on its own with any pair count.
 */
package sf.hyperplaneDistanceDistribution.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import velverix.objects.LocalAbstractObject;

import sf.hyperplaneDistanceDistribution.DistanceDistibutionToDividingLineToCsv;

/**
 * Gives the distance distribution to the hyperplanes of <code>pivot.size()/2</code> pivot pairs,
 * chosen among all pivot pairs as those with the biggest sum of distances of objects to their hyperplane.
 */
public class DistanceDistributionToRandomPivotsCouplesBestHyperplaneDistanceValues extends DistanceDistibutionToDividingLineToCsv {

	public DistanceDistributionToRandomPivotsCouplesBestHyperplaneDistanceValues(	List<LocalAbstractObject> pivots,
			List<LocalAbstractObject> objects) {
		super(pivots, objects);
	}

	@Override
	public void writeDistanceDistribution(OutputStream os) throws IOException {

		final int pivotPairNumber = pivots.size() / 2;

		List<LocalAbstractObject[]> pivotPairs = getPivotsCandidatesByDistanceToHyperplane(pivotPairNumber);

		super.writeDistanceDistribution(os, pivotPairs);
	}

	public List<LocalAbstractObject[]> getPivotsCandidatesByDistanceToHyperplane(int pairsNumber){

		// Descending order makes lastKey() the lowest sum, so removing it after each put keeps the
		// pairsNumber best pairs; pairs with equal sums overwrite each other.
		TreeMap<Float,LocalAbstractObject[]> pivotPairsMap = new TreeMap<>(new DistanceDistributionToFarPivotsCouples.FloatDescendingComparator());
		for (int i = 0; i < pivots.size() - 1; i ++){
			for (int j = i+1; j < pivots.size(); j++){
				LocalAbstractObject piv0 = pivots.get(i);
				LocalAbstractObject piv1 = pivots.get(j);

				float distsToHyperplaneSum = 0;
				for (LocalAbstractObject obj: objects){
					float d0 = obj.getDistance(piv0);
					float d1 = obj.getDistance(piv1);
					float pivDist = piv0.getDistance(piv1);
					// Signed offset of obj from the hyperplane equidistant to both pivots, as in a
					// Euclidean space; e.g. d0 = 3, d1 = 1, pivDist = 2 gives (9 − 1)/4 = 2.
					float distToHyperplane = (d0*d0 - d1*d1)/(2*pivDist);

					distsToHyperplaneSum += Math.abs(distToHyperplane);
				}

				pivotPairsMap.put(distsToHyperplaneSum, new LocalAbstractObject[]{piv0, piv1});
				if (pivotPairsMap.size() > pairsNumber){
					pivotPairsMap.remove(pivotPairsMap.lastKey());
				}
			}
		}
		while (pivotPairsMap.size() > pairsNumber){
			pivotPairsMap.remove(pivotPairsMap.lastKey());
		}

		return new ArrayList<>(pivotPairsMap.values());
	}
}
