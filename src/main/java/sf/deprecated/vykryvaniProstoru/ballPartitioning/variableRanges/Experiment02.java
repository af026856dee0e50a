/*
 * Collects the margin range minus distance for each set pivot. The Result pair of largest and
 * smallest margin then fixes each object's place in the returned set.
 */
package sf.deprecated.vykryvaniProstoru.ballPartitioning.variableRanges;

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
 * For each object, ranks it by how deep the query lies inside the regions
 * of the pivots set in the object's sketch (largest and smallest margin).
 */
public class Experiment02 implements Experiment{

	@Override
	public SortedSet<ResultHolder> evaluateQuery(LocalAbstractObject query, 
			Map<LocalAbstractObject, Sketch> signatureFiles, PivotsDistanceList pivotDistanceList){
		Iterator<Map.Entry<LocalAbstractObject, Sketch>> it = signatureFiles.entrySet().iterator();
		SortedSet<ResultHolder> ret = new TreeSet<ResultHolder>();
		while (it.hasNext()) {
			Map.Entry<LocalAbstractObject, Sketch> entry = it.next();
			float dist = query.getDistance(entry.getKey());
			Comparable deviation = makeDeviationMinMax(pivotDistanceList, entry.getValue(), query);
			ResultHolder rs = new ResultHolder(query.getLocatorURI(),entry.getKey().getLocatorURI(), dist, deviation);
			ret.add(rs);
	    }
		return ret;
	}

	/**
	 * An object with no set bit of non-negative margin gets (0, Float.MAX_VALUE), which sorts
	 * after any object whose largest margin is positive.
	 */
	private Comparable makeDeviationMinMax(PivotsDistanceList pivotDistanceList, Sketch sf1, LocalAbstractObject query) {
		float maxR = 0f;
		float minR = Float.MAX_VALUE;
		float[] ranges = pivotDistanceList.getRanges();
		for (int i=0;i<sf1.getSize();i++){
			if (sf1.getBitValue(i)){
				float dist = query.getDistance(pivotDistanceList.getPivot(i));
				float diff = ranges[i]-dist;
				if (diff<0) continue; //defensive programming
				if (maxR<diff){
					maxR=diff;
				}
				if (minR>diff){
					minR = diff;
				}
			}
		}
		return new Result(maxR, minR);
	}
	
	private Comparable makeDeviationAverage(PivotsDistanceList pivotDistanceList, Sketch sf1, LocalAbstractObject query) {
		float ret = 0f;
		float[] ranges = pivotDistanceList.getRanges();
		int count = 0;
		for (int i=0;i<sf1.getSize();i++){
			if (sf1.getBitValue(i)){
				float dist = query.getDistance(pivotDistanceList.getPivot(i));
				float diff = ranges[i]-dist;
				if (diff<0) continue; //defensive programming
				ret+=diff;
				count++;
			}
		}
		// When no margin qualifies, count is 0 and the float division 0f/0 yields NaN rather than
		// throwing an exception.
		return ret/count;
	}
	
	/**
	 * Immutable pair of the largest and smallest margin, used as an object's comparable score.
	 */
	public class Result implements Comparable<Result>{
		private final float maxR;
		private final float minR;
		public Result(float maxR, float minR){
			this.maxR = maxR;
			this.minR = minR;
		}
		/**
		 * Larger maxR sorts first, and on a tie smaller minR sorts first. For example, (3,1)
		 * precedes (2,0.5), and (3,0.5) precedes (3,1).
		 */
		@Override
		public int compareTo(Result o) {
			int ret = Float.compare(this.maxR, o.maxR);
			if (ret!=0) return -ret;
			else {
				ret = Float.compare(this.minR, o.minR);
				return ret;
			}
		}
		public float getMaxR() {
			return maxR;
		}
		public float getMinR() {
			return minR;
		}
		
		
	}

}
