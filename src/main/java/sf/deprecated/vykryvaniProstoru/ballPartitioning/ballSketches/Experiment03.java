/*
 * Ranks all indexed objects for a query by comparing sketches. The query gets a sketch built from
 * the pivot ranges. Each object is scored by the distance between its stored sketch and the
 * query's, and that score is kept alongside the true query-object distance.
 */
package sf.deprecated.vykryvaniProstoru.ballPartitioning.ballSketches;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import velverix.objects.LocalAbstractObject;

import sf.deprecated.vykryvaniProstoru.Experiment;
import sf.deprecated.vykryvaniProstoru.ResultHolder;
import sf.objects.impl.PivotsDistanceList;
import sf.objects.impl.Sketch;

/*
 * Sets one in the query sketch for the pivots whose region contains the query.
 */
public class Experiment03 implements Experiment{

	@Override
	public SortedSet<ResultHolder> evaluateQuery(LocalAbstractObject query, Map<LocalAbstractObject, Sketch> signatureFiles, PivotsDistanceList pivotDistanceList){
		SortedSet<ResultHolder> ret = new TreeSet<ResultHolder>();
		List<LocalAbstractObject> pivots = pivotDistanceList.getPivots();
		Sketch querySketch = new Sketch(pivots.size());
		for (int i=0; i<pivots.size();i++){
			float dist = query.getDistance(pivots.get(i));
			// The comparison is strict, so a query lying exactly at a pivot's range gets no bit
			// for that pivot.
			if (dist<pivotDistanceList.getRanges()[i]){
				querySketch.setBitValuePositive(i);
			}
		}
		for (Map.Entry<LocalAbstractObject, Sketch> entry : signatureFiles.entrySet()) {
			float dist = query.getDistance(entry.getKey());
			float distance = querySketch.getDistance(entry.getValue());
			ResultHolder rs = new ResultHolder(query.getLocatorURI(),entry.getKey().getLocatorURI(), dist, distance);
			// The TreeSet orders holders by ResultHolder's own ordering and keeps only one of any
			// holders that compare equal.
			ret.add(rs);
	    }
		return ret;
	}

}
