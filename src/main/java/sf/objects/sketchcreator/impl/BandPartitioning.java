/*
 * Gives each pivot one bit, set when the object's distance to it falls in the half-open band from
 * ranges1[i] inclusive to ranges2[i] exclusive. Both bound arrays are handed to a CSV processor
 * together with the pivots, and its returned pivots are used. removeCorrelatedBits reorders pivots
 * and bounds together, so index i stays aligned across the three arrays.
 */
package sf.objects.sketchcreator.impl;

import java.util.List;

import velverix.objects.LocalAbstractObject;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;
import sf.pivotAnalyzer.CsvPivotInfoFileProcessor;
import sf.pivotAnalyzer.PivotSubsetSelector;
import sf.pivotAnalyzer.csvPivotInfoFileProcessorImpl.CsvFileBandRanges;

/**
 *
 * Transform object to bit of sketch = 1 if distance to pivot is in the range
 *
 */
public class BandPartitioning extends ObjectToSketchTransformator {

    /**
     * Lower, inclusive bound per pivot.
     */
    private final float[] ranges1;
    /**
     * Upper, exclusive bound per pivot.
     */
    private final float[] ranges2;

    public BandPartitioning(String pivotFile, String objectClass, int pivotCount, String csvFilePivotRangesInfo, boolean uniquePivots) {
        super(pivotFile, objectClass, -1);
        ranges1 = new float[pivotCount];
        ranges2 = new float[pivotCount];
        CsvPivotInfoFileProcessor pivotCreator = new CsvFileBandRanges(csvFilePivotRangesInfo, pivots, ranges1, ranges2);
        pivots = pivotCreator.getPivotsAccordingCsvLocators(pivotCount);
    }

    @Override
    public Sketch transform(LocalAbstractObject objectToTransform) {
        if (objectToTransform == null) {
            return null;
        }
        Sketch ret = new Sketch(objectToTransform.getLocatorURI(), pivots.length);
        for (int i = 0; i < pivots.length; i++) {
            float dist = objectToTransform.getDistance(pivots[i]);
            // With bounds 2 and 5, a distance of 2 sets the bit and a distance of 5 does not.
            if (dist >= ranges1[i] && dist < ranges2[i]) {
                ret.setBitValuePositive(i);
            }
        }
        return ret;
    }

    @Override
    public void transformToInvertedFile(LocalAbstractObject sampleObj, List<Sketch> invertedSketches, int objectNumber) {
        for (int i = 0; i < pivots.length; i++) {
            float dist = sampleObj.getDistance(pivots[i]);
            if (dist >= ranges1[i] && dist < ranges2[i]) {
                Sketch s = invertedSketches.get(i);
                synchronized (s) {
                    s.setBitValuePositive(objectNumber);
                }
            }
        }
    }

    @Override
    public void removeCorrelatedBits(int[] uncorrelatedBits) {
        LocalAbstractObject[] newPivots = new LocalAbstractObject[uncorrelatedBits.length];
        // The copies are needed because the bound arrays are rewritten in place: with
        // uncorrelatedBits {2,0}, slot 0 first gets old value 2, and reading slot 0 again for new
        // slot 1 would copy that instead of old value 0.
        float[] oldRanges1 = ranges1.clone(), oldRanges2 = ranges2.clone();
        for (int i = 0; i < uncorrelatedBits.length; i++) {
            int sketchIndex = uncorrelatedBits[i];
            newPivots[i] = pivots[sketchIndex];
            ranges1[i] = oldRanges1[sketchIndex];
            ranges2[i] = oldRanges2[sketchIndex];
        }
        // The bound arrays keep their old length; slots from uncorrelatedBits.length on stay as
        // they were and go unused, since the loops run over pivots.length.
        pivots = newPivots;
        PivotSubsetSelector.printPivots(pivots, System.out);        
    }
    
    @Override
    public int getInvertedSketchesCount() {
        return pivots.length;
    }
}
