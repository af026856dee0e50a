/*
 * Picks pivot objects from a collection and measures their regions. Pivots come from a random
 * sample or from rejection sampling that enforces pairwise spacing. countCover splits them into
 * equal consecutive layers and, per layer, assigns each object to its nearest pivot to get each
 * pivot's covering radius.
 */
package sf.deprecated.vykryvaniProstoru.ballPartitioning;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import velverix.objects.LocalAbstractObject;
import velverix.objects.util.AbstractObjectIterator;
import velverix.objects.util.AbstractObjectList;

public class PivotSelector{
	/**
	 * Accepts a random candidate only if it lies at least minDistance from every pivot already
	 * accepted; the loop runs until count pivots pass.
	 */
	public static AbstractObjectList<LocalAbstractObject> selectPivotsWithMinDistance(AbstractObjectList objects, float minDistance, int count) {
		AbstractObjectList<LocalAbstractObject> ret = new AbstractObjectList<LocalAbstractObject>();
		while (ret.size() != count) {
			LocalAbstractObject cand = (LocalAbstractObject) objects.randomObject();
			boolean isAppropriate = true;
			for (int i = 0; i < ret.size(); i++) {
				LocalAbstractObject pivot = ret.get(i);
				if (pivot.getDistance(cand) < minDistance) {
					isAppropriate = false;
					break;
				}
			}
			if (isAppropriate)
				ret.add(cand);
		}
		return ret;
	}

	public static List selectRandomPivots(AbstractObjectList objects, int count) {
		return objects.randomList(count, true, new ArrayList());
	}

	public static float[] countCover(int layersCount, AbstractObjectList objects, AbstractObjectList pivots) {
		// With 10 pivots and 3 layers, each layer holds 3 pivots; the tenth pivot is in no layer,
		// so its result entry stays 0.
		int pivotInLayerCount = pivots.size() / layersCount;
		List<LocalAbstractObject>[] pivotsGroups = new List[layersCount];
		for (int i = 0; i < layersCount; i++) {
			pivotsGroups[i] = pivots.subList(i * pivotInLayerCount, (i + 1) * pivotInLayerCount);
		}
		AbstractObjectIterator it = objects.iterator();
		float[] ret = new float[pivots.size()];
		Arrays.fill(ret, 0f);
		while (it.hasNext()) {
			LocalAbstractObject next = (LocalAbstractObject) it.next();
			for (int i = 0; i < layersCount; i++) {
				List<LocalAbstractObject> pvts = pivotsGroups[i];
				float minDist = Float.MAX_VALUE;
				int pvtIndex = -1;
				for (int j = 0; j < pvts.size(); j++) {
					float dist = next.getDistance(pvts.get(j));
					if (dist < minDist) {
						minDist = dist;
						pvtIndex = j;
					}
				}
				// Keeps the largest nearest-pivot distance seen, which is the covering radius of
				// that pivot within its layer.
				if (minDist > ret[i * pivotInLayerCount + pvtIndex]) {
					ret[i * pivotInLayerCount + pvtIndex] = minDist;
				}
			}
		}
		return ret;
	}
}
