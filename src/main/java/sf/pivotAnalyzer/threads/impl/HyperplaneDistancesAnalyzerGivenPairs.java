/*
 * For each fixed pivot couple (0,1), (2,3) and so on, sums over all sample objects each object's
 * distance to the hyperplane between the two pivots. The couple distances are computed once before
 * the loop. Each sample's pivot distances are then computed and added to a running total under key
 * {i, i+1}. The thread logs its id when it is done.
 */
package sf.pivotAnalyzer.threads.impl;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.objects.LocalAbstractObject;

import sf.pivotAnalyzer.PivotSubsetSelector;
import sf.pivotAnalyzer.threads.PivotCoupleAnalyzer;

public class HyperplaneDistancesAnalyzerGivenPairs extends PivotCoupleAnalyzer {

    public HyperplaneDistancesAnalyzerGivenPairs(LocalAbstractObject[] pivots, List<LocalAbstractObject> sampleObjects) {
        super(pivots, sampleObjects);
    }

    @Override
    public void run() {
        Iterator<LocalAbstractObject> sampleSetIterator = sampleObjects.iterator();
        float[] pivotDistances = initPivotPairsDistances();
        while (sampleSetIterator.hasNext()) {
            LocalAbstractObject sampleObject = sampleSetIterator.next();
            float[] distances = initDistances(sampleObject);
            // The loop steps by two, so only even-odd neighbours form couples: with 5 pivots these
            // are (0,1) and (2,3), and pivot 4 is skipped.
            for (int i = 0; i < pivots.length - 1; i = i + 2) {
                float distToHyperplane = getDistanceToHyperplane(distances[i], distances[i + 1], pivotDistances[i / 2]);
                int[] key = new int[]{i, i + 1};
                Float curValue = result.get(key);
                // The first sample stores the couple's value, and later samples add to it.
                if (curValue == null) {
                    result.put(key, distToHyperplane);
                } else {
                    result.put(key, curValue + distToHyperplane);
                }
            }
        }
        Logger.getLogger(PivotSubsetSelector.class.getName()).log(Level.INFO, "Pivot selector map thread {0} finished.", new Object[]{getId()});
    }

    /**
     * Returns distances of all given pivot couples.
     * If they are processed in pairs, first index of a couple pair had to be even.
     * Else, exception may caused.
     */
    private float[] initPivotPairsDistances() {
        // Entry i/2 holds the distance of couple (i, i+1). The floor division sizes the array to
        // the couple count, so 5 pivots give 2 slots.
        float[] ret = new float[pivots.length / 2];
        for (int i = 0; i < pivots.length - 1; i = i + 2) {
            ret[i / 2] = getPivotDistance(i, i + 1);
        }
        return ret;
    }

}
