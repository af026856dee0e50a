/*
 * Samples random object pairs on one of several threads and keeps only pairs whose original
 * distance lies within tolerance of distCenter. For each kept pair it histograms the distance
 * between the two sketches. Each thread owns its histogram and hands it out through getRet. The
 * threads share the object list, the locator-to-sketch cache and an atomic counter that ends the
 * search once enough pairs are found. The first member of a pair may come from anywhere in the
 * list; the second comes only from this thread's slice [start, start + count).
 */
package sf.recallEstimation.sketchesDistDistrForOrigDistInterval;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.objects.LocalAbstractObject;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;

/**
 * This class is responsible for a part to be processed by a thread.
 */
public class EvaluatorThread implements Runnable {
    
    private final ObjectToSketchTransformator trans;

    private final List<LocalAbstractObject> dataObjs;
    private final int start;
    private final int count;
    private final Map<String, LocalAbstractObject> sketches;

    /**
     * Keys run from 0.0 to sketchLength - 1. Every sketch distance must be one of these keys,
     * because run reads the stored count and adds one to it.
     */
    private final Map<Float, Integer> ret = TestSketchesDistDistrForOrigDistInterval.initMapCounter(TestSketchesDistDistrForOrigDistInterval.sketchLength);
    private final AtomicInteger counter;
    
    public EvaluatorThread(ObjectToSketchTransformator trans, List<LocalAbstractObject> dataObjs, int start, int count, Map<String, LocalAbstractObject> sketches, AtomicInteger counter) {
        this.trans = trans;
        this.dataObjs = dataObjs;
        this.start = start;
        this.count = count;
        this.counter = counter;
        this.sketches = sketches;
    }

    public Map<Float, Integer> getRet() {
        return ret;
    }
    
    @Override
    public void run() {
        Random rand = new Random();
        while (true) {
            int j = rand.nextInt(dataObjs.size());
            LocalAbstractObject dataObj1 = dataObjs.get(j);
            String loc1 = dataObj1.getLocatorURI();

            // Requires count > 0; otherwise nextInt throws IllegalArgumentException.
            int i = rand.nextInt(count); // get next index in order to get pair
            i = i + start;

            LocalAbstractObject dataObj2 = dataObjs.get(i);
            float dist = dataObj1.getDistance(dataObj2);
            if (Math.abs(dist - TestSketchesDistDistrForOrigDistInterval.distCenter) <= TestSketchesDistDistrForOrigDistInterval.tolerance) {
                // in this case, we take this as a good pair. 
                int counterValue = counter.incrementAndGet();
                String loc2 = dataObj2.getLocatorURI();

                Sketch sk1 = TestSketchesDistDistrForOrigDistInterval.getSketch(sketches, loc1, trans, dataObj1);
                Sketch sk2 = TestSketchesDistDistrForOrigDistInterval.getSketch(sketches, loc2, trans, dataObj2);

                float skDistance = sk1.getDistance(sk2);
                Integer curVal = ret.get(skDistance);
                ret.put(skDistance, curVal + 1);

                // Logs every 500th pair overall, counted by the shared counter, not every 500th
                // pair of this thread.
                if (counterValue % 500 == 0) {
                    Logger.getLogger(TestSketchesDistDistrForOrigDistInterval.class.getName()).log(Level.INFO, "Found {0} pairs in distance {1} +- {2}. Remains to investigate {3} couples.", 
                            new Object[]{counterValue, TestSketchesDistDistrForOrigDistInterval.distCenter.toString(), TestSketchesDistDistrForOrigDistInterval.tolerance.toString(), dataObjs.size() - j});
                }

                // This is the loop's only exit. A thread stops only after it records a pair
                // numbered at least maxObjectCount, so the final total can exceed the limit by
                // about one pair per other thread. If no pair ever falls in the distance band, no
                // thread ever stops.
                if (counterValue >= TestSketchesDistDistrForOrigDistInterval.maxObjectCount) {
                    break;
                }
            }
            
        }
    }
    
}
