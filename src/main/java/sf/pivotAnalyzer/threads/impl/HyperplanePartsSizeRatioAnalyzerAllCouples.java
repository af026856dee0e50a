/*
 * For every pivot couple i<j, counts how many sample objects are strictly closer to pivot i than
 * to pivot j, and stores the count as a float under key {i, j}. Each sample's distances to all
 * pivots are computed once and then compared across all couples. Every 100 samples the thread
 * requests garbage collection and logs its progress. At the end it logs how many couples received
 * a key.
 */
package sf.pivotAnalyzer.threads.impl;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.objects.LocalAbstractObject;

import sf.pivotAnalyzer.PivotSubsetSelector;
import sf.pivotAnalyzer.threads.PivotCoupleAnalyzer;

public class HyperplanePartsSizeRatioAnalyzerAllCouples extends PivotCoupleAnalyzer {

    public HyperplanePartsSizeRatioAnalyzerAllCouples(LocalAbstractObject[] pivots, List<LocalAbstractObject> sampleObjects) {
        super(pivots, sampleObjects);
    }

    @Override
    public void run() {
        Iterator<LocalAbstractObject> sampleSetIterator = sampleObjects.iterator();
        int counter = 0;

        while (sampleSetIterator.hasNext()) {
            ++counter;
            LocalAbstractObject sampleObject = sampleSetIterator.next();
            float[] distances = initDistances(sampleObject);
            for (int i = 0; i < pivots.length - 1; ++i) {
                float distI = distances[i];
                for (int j = i + 1; j < pivots.length; ++j) {
                    float distJ = distances[j];
                    int[] key = new int[]{i, j};
                    // A tie counts for neither pivot, and a couple where i is never strictly
                    // closer gets no entry, so a missing key means a count of zero.
                    boolean iCloser = distI < distJ;
                    Float curValue = result.get(key);
                    if (curValue == null && iCloser) {
                        result.put(key, 1f);
                    } else {
                        if (iCloser) {
                            result.put(key, curValue + 1);
                        }
                    }
                }
            }
            // This fires after the 100th, 200th and each later hundredth sample processed by this
            // thread.
            if (counter % 100 == 0) {
                System.gc();
                Logger.getLogger(PivotSubsetSelector.class.getName()).log(Level.INFO, "Thread {0} processed {1} sample objects.", new Object[]{getId(), counter});
            }
        }
        Logger.getLogger(PivotSubsetSelector.class.getName()).log(Level.INFO, "Pivot selector map thread {0} finished. Returned {1} candidate couples.", new Object[]{getId(), result.size()});
    }

}
