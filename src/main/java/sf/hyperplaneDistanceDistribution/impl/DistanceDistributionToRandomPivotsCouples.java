/*
 * Pairs consecutive pivots, (0,1), (2,3) and so on, without looking at distances, and writes the
 * distribution for those pairs through the inherited writer.
 */
package sf.hyperplaneDistanceDistribution.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import velverix.objects.LocalAbstractObject;

import sf.hyperplaneDistanceDistribution.DistanceDistibutionToDividingLineToCsv;

/**
 * Gives the distance distribution to the hyperplanes of <code>pivot.size()/2</code> pivot pairs,
 * formed from consecutive pivots of the list.
 */
public class DistanceDistributionToRandomPivotsCouples extends DistanceDistibutionToDividingLineToCsv {

	public DistanceDistributionToRandomPivotsCouples(	List<LocalAbstractObject> pivots,
			List<LocalAbstractObject> objects) {
		super(pivots, objects);
	}

	@Override
	public void writeDistanceDistribution(OutputStream os) throws IOException {

		List<LocalAbstractObject[]> pivotPairs = new ArrayList<LocalAbstractObject[]>();
		// Stepping by two while i < size - 1 leaves an odd last pivot unpaired: 5 pivots give
		// pairs (0,1) and (2,3).
		for (int i = 0; i < pivots.size() - 1; i += 2) {
			LocalAbstractObject[] pair = new LocalAbstractObject[2];
			pair[0] = pivots.get(i);
			pair[1] = pivots.get(i + 1);
			pivotPairs.add(pair);
		}

		super.writeDistanceDistribution(os, pivotPairs);
	}

}
