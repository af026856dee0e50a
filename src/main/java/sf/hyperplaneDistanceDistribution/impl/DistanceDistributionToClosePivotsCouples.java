/*
 * Picks the pivots.size()/2 pivot pairs with the smallest mutual distance and passes them to the
 * inherited CSV writer. Each pair (i, j) with i < j is measured once. A TreeMap keyed by distance
 * holds the best pairs found so far, and its last key is the largest distance it still keeps.
 */
package sf.hyperplaneDistanceDistribution.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import velverix.objects.LocalAbstractObject;

import sf.hyperplaneDistanceDistribution.DistanceDistibutionToDividingLineToCsv;

public class DistanceDistributionToClosePivotsCouples extends DistanceDistibutionToDividingLineToCsv {

	public DistanceDistributionToClosePivotsCouples(	List<LocalAbstractObject> pivots,
			List<LocalAbstractObject> objects) {
		super(pivots, objects);
	}

	@Override
	public void writeDistanceDistribution(OutputStream os) throws IOException {

		TreeMap<Float, LocalAbstractObject[]> minDistsPairs = new TreeMap<Float, LocalAbstractObject[]>();
		int resultSize = pivots.size() / 2;

		for (int i = 0; i < pivots.size() - 1; i++) {
			LocalAbstractObject first = pivots.get(i);
			for (int j = i + 1; j < pivots.size(); j++) {
				LocalAbstractObject second = pivots.get(j);
				float dist = first.getDistance(second);

				// Drops the largest distances so that at most resultSize pairs remain before
				// comparing; a put in the previous step may have left one extra.
				while (minDistsPairs.size() > resultSize) {
					minDistsPairs.remove(minDistsPairs.lastKey());
				}

				boolean add = minDistsPairs.size() != resultSize
						|| dist < minDistsPairs.lastKey();
				if (add) {
					LocalAbstractObject[] pair = new LocalAbstractObject[2];
					pair[0] = first;
					pair[1] = second;
					// Pairs with equal distance share a key, so a later one replaces the earlier.
					minDistsPairs.put(dist, pair);
				}
			}
		}
		// the last insertion may have exceeded resultSize
		while (minDistsPairs.size() > resultSize) {
			minDistsPairs.remove(minDistsPairs.lastKey());
		}
		List<LocalAbstractObject[]> pivotPairs = new ArrayList<LocalAbstractObject[]>(
				minDistsPairs.values());

		super.writeDistanceDistribution(os, pivotPairs);
	}

}
