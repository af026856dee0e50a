/*
 * Scores every indexed object by how well the query fits between the pivots marked in that
 * object's sketch. For each triple of set pivots, the triangle-inequality slack is computed from
 * query-pivot distances and precomputed pivot-pair distances. The smallest slack becomes the
 * object's score, stored next to the true distance.
 */
package sf.deprecated.vykryvaniProstoru.ballPartitioning.sameRanges;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import velverix.objects.LocalAbstractObject;

import sf.deprecated.vykryvaniProstoru.Experiment;
import sf.deprecated.vykryvaniProstoru.ResultHolder;
import sf.objects.impl.PivotsDistanceList;
import sf.objects.impl.Sketch;

/*
 * 
 * iteruje skrz vsechny objekty, a pro kazdy objekt pocita jeho deviaci k queri
 * 
 */
public class Experiment01 implements Experiment{

	@Override
	public SortedSet<ResultHolder> evaluateQuery(LocalAbstractObject query, 
			Map<LocalAbstractObject, Sketch> signatureFiles, 
			PivotsDistanceList pivotDistanceList){
		Iterator<Map.Entry<LocalAbstractObject, Sketch>> it = signatureFiles.entrySet().iterator();
		SortedSet<ResultHolder> ret = new TreeSet<ResultHolder>();
		while (it.hasNext()) {
			Map.Entry<LocalAbstractObject, Sketch> entry = it.next();
			float dist = query.getDistance(entry.getKey());
			// Uses the three-pivot variant; its float result is boxed to Float for the holder.
			Float minQueryDeviation = countMinQueryPivotsDeviation3(pivotDistanceList, entry.getValue(), query);
			ResultHolder rs = new ResultHolder(query.getLocatorURI(),entry.getKey().getLocatorURI(), dist, minQueryDeviation);
			ret.add(rs);
	    }
		return ret;
	}

	/**
	 * Takes the minimum of the two-pivot slack over all pairs i<j of set bits, skipping pivots
	 * equal to the query. With fewer than two such pivots the result stays Float.MAX_VALUE.
	 */
	private float countMinQueryPivotsDeviation2(PivotsDistanceList pivotDistanceList, Sketch sf1, LocalAbstractObject query) {
		float ret = Float.MAX_VALUE;
		for (int i=0; i<sf1.getSize()-1;i++){
			if (sf1.getBitValue(i)&&!query.equals(pivotDistanceList.getPivot(i))){
				for (int j=i+1;j<sf1.getSize();j++){
					if (sf1.getBitValue(j)&&!query.equals(pivotDistanceList.getPivot(j))){
						float queryPivotsDeviation = countQueryPivotsDeviation2(pivotDistanceList, i, j, query);
						if (queryPivotsDeviation < ret) ret = queryPivotsDeviation;
					}
				}
			}
		}
		return ret;
	}

	private float countQueryPivotsDeviation2(PivotsDistanceList pivotDistanceList, int index0, int index1, LocalAbstractObject query) {
		float d0 = query.getDistance(pivotDistanceList.getPivot(index0));
		float d1 = query.getDistance(pivotDistanceList.getPivot(index1));
		float p = pivotDistanceList.getDistance(index0, index1);
		// The result is non-negative in a metric space by the triangle inequality, and it is 0
		// when the query lies on a shortest path between the two pivots; e.g. d0=2, d1=3, p=5
		// gives 0.
		return d0+d1-p;
	}
	
	/**
	 * Runs the same search over triples i<j<k; the loop bounds leave room for the later indices.
	 * Fewer than three qualifying pivots leave Float.MAX_VALUE.
	 */
	private float countMinQueryPivotsDeviation3(PivotsDistanceList pivotDistanceList, 
			Sketch sf1, LocalAbstractObject query) {
		float ret = Float.MAX_VALUE;
		for (int i=0; i<sf1.getSize()-2;i++){
			if (sf1.getBitValue(i)&&!query.equals(pivotDistanceList.getPivot(i))){
				for (int j=i+1;j<sf1.getSize()-1;j++){
					if (sf1.getBitValue(j)&&!query.equals(pivotDistanceList.getPivot(j))){
						for (int k=j+1;k<sf1.getSize();k++){
							if (sf1.getBitValue(k)&&!query.equals(pivotDistanceList.getPivot(k))){
								float queryPivotsDeviation = countQueryPivotsDeviation3(pivotDistanceList, i, j, k, query);
								if (queryPivotsDeviation < ret) ret = queryPivotsDeviation;
							}
						}
					}
				}
			}
		}
		return ret;
	}
	
	private float countQueryPivotsDeviation3(PivotsDistanceList pivotDistanceList, int index0, int index1, int index2, LocalAbstractObject query) {
		float d0 = query.getDistance(pivotDistanceList.getPivot(index0));
		float d1 = query.getDistance(pivotDistanceList.getPivot(index1));
		float d2 = query.getDistance(pivotDistanceList.getPivot(index2));
		
		float p01 = pivotDistanceList.getDistance(index0, index1);
		float p02 = pivotDistanceList.getDistance(index0, index2);
		float p12 = pivotDistanceList.getDistance(index1, index2);
		// Each pivot distance is at most the sum of the two matching query distances, so the three
		// together are at most 2(d0+d1+d2) and the result is non-negative. For example, d0=d1=d2=1
		// with all pivot distances 2 gives 6-6=0.
		return 2*(d0+d1+d2)-p01-p02-p12;
	}


}
