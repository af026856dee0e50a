package sf.objects.sketchcreator;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.objects.LocalAbstractObject;

import sf.objects.impl.Sketch;

/**
 * Thread which takes part on trasforming objects to an inverted files.
 * To Process whole list of sample set or other it should be created some threads with
 *  subsets and these should be proccessed in parallel
 * @see ObjectToSketchTransformator
 * Needs subinterval of sample objects (object numbers incremented by one!!!)
 * BUT IMPORTANT: sketches, which will be alocated to inverted file, MUST be in line
 *  (having the same order of bits and bit.lenghts)
 */
public class InvertedSketchesCreatorThread extends Thread {

    /** Defining part of data which will be used to transform to a sketch*/
    private final List<LocalAbstractObject> data;
    /** Thread id/number*/
    private final int threadId;
    /** SKetches whose bits will be filled */
    private final List<Sketch> invertedSketches;
    /** Sketch creator */
    private final ObjectToSketchTransformator transformator;
    /** Current object number */
    private int curObject, firstObject;

    /**
     * Creates new thread for transformation of some set of objects to an inverted sketches
     * @param data subset of objects processed by this thread
     * @param threadId number by which this thread is identified
     * @param invertedSketches inverted sketches which will be filled
     * @param transformator sketch creator
     * @param firstObject object number of the first object from the <code>data</code>
     */
    public InvertedSketchesCreatorThread(List<LocalAbstractObject> data, int threadId,
            List<Sketch> invertedSketches, ObjectToSketchTransformator transformator,
            int firstObject) {
        this.data = data;
        this.threadId = threadId;
        this.invertedSketches = invertedSketches;
        this.transformator = transformator;
        this.firstObject = firstObject;
        this.curObject = firstObject;
    }


    @Override
    public void run() {
        // Each object gets the next consecutive number starting at firstObject. That number is the
        // bit position set in every inverted sketch, so threads must be given disjoint,
        // consecutive ranges.
        for (Iterator<LocalAbstractObject> sampleSet = data.iterator(); sampleSet.hasNext();) {
            LocalAbstractObject sampleObj = sampleSet.next();
            transformator.transformToInvertedFile(sampleObj, invertedSketches, curObject);
            // Progress is logged by absolute object number, so a batch starting at 500 logs at
            // 500, 600 and so on.
            if(curObject % 100 == 0)
                Logger.getLogger(InvertedSketchesCreatorThread.class.getName()).
                        log(Level.INFO, "Inverted sketches creating. Thread {1} proccesed up to object number {0}.",
                        new Object[]{curObject, threadId});
            curObject++;
        }


    }

    /**
     * Returns object count resetted after every call and increases by one per each object
     * @return object count resetted after every call
     */
    public int getAndResetSampleObjectNumber(){
        // Counts objects processed since construction or the last reset. For example, firstObject
        // 500 and curObject 1000 give 500. A second call returns 0 until the thread processes more
        // objects.
        int ret = curObject - firstObject;
        // Callers read this only after join(), which makes the final curObject visible to the
        // reading thread.
        curObject = firstObject;
        return ret;
    }

}
