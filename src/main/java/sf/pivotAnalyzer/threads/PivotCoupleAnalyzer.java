/*
 * Base for worker threads that compare sample objects against an array of pivots and collect one
 * value per pivot couple in a map keyed by an int array of pivot indexes. The subclasses shown
 * call initDistances once per sample and then combine those distances per couple. getResult hands
 * out the live map, so read it after the thread has finished.
 */
package sf.pivotAnalyzer.threads;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import velverix.objects.LocalAbstractObject;

public abstract class PivotCoupleAnalyzer extends Thread {

    protected final LocalAbstractObject[] pivots;
    protected final List<LocalAbstractObject> sampleObjects;
    /**
     * An int[] uses identity equals, so the element-wise comparator is what lets two separately
     * built {0,1} keys reach the same entry.
     */
    protected final Map<int[], Float> result = new TreeMap<>(new IntArraySameLengthComparator());
    
    public PivotCoupleAnalyzer(LocalAbstractObject[] pivots, List<LocalAbstractObject> sampleObjects) {
        this.pivots = pivots;
        this.sampleObjects = sampleObjects;
    }

    public Map<int[], Float> getResult() {
        return result;
    }

    public float getPivotDistance(int pivotIdx0, int pivotIdx1) {
        if (pivotIdx0 == pivotIdx1) {
            return 0f;
        }
        // Returns -1 instead of throwing when either index is past the end of pivots.
        if (pivotIdx0 < pivots.length && pivotIdx1 < pivots.length) {
            return pivots[pivotIdx0].getDistance(pivots[pivotIdx1]);
        } else {
            return -1f;
        }
    }

    public static class IntArraySameLengthComparator implements Comparator<int[]> {

        @Override
        public int compare(int[] o1, int[] o2) {
            // The loop runs only over o1's length, so all keys in one map must have the same
            // length.
            for (int i = 0; i < o1.length; i++) {
                int ret = Integer.compare(o1[i], o2[i]);
                if (ret != 0) {
                    return ret;
                }
            }
            return 0;
        }
    }

    protected float[] initDistances(LocalAbstractObject sampleObject) {
        float[] ret = new float[pivots.length];
        for (int i = 0; i < pivots.length; i++) {
            ret[i] = pivots[i].getDistance(sampleObject);
        }
        return ret;
    }

    public float getDistanceToHyperplane(float pivot0Dist, float pivot1Dist, float pivotDist) {
        // For example, d0=5, d1=3 and pivotDist=4 give (25-9)/8 = 2. A zero pivotDist gives
        // Infinity or NaN under float division.
        float ret = (pivot0Dist * pivot0Dist - pivot1Dist * pivot1Dist) / (2 * pivotDist);
        return Math.abs(ret);
    }

}
