/*
 * Gives each pivot one bit, set when the object lies within that pivot's radius, inclusive. Radii
 * in ranges are kept index-aligned with pivots. The file constructor loads them through a CSV
 * processor, and the other constructor takes both arrays as given. removeCorrelatedBits filters
 * both arrays together, so bit i always means pivot i with radius i.
 */
package sf.objects.sketchcreator.impl;

import java.util.List;

import velverix.objects.LocalAbstractObject;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;
import sf.pivotAnalyzer.CsvPivotInfoFileProcessor;
import sf.pivotAnalyzer.csvPivotInfoFileProcessorImpl.CsvFileBallRanges;

public class BallPartitioning extends ObjectToSketchTransformator {

    /**
     * Radius per pivot; ranges[i] belongs to pivots[i].
     */
    private float[] ranges;

    public BallPartitioning(String pivotFile, String objectClass, int pivotCount, String csvFilePivotRadiusInfo, boolean uniquePivots) {
        super(pivotFile, objectClass, -1);
        ranges = new float[pivotCount];
        // The processor gets the pivots loaded by the superclass and the fresh ranges array, and
        // the array it returns replaces pivots.
        CsvPivotInfoFileProcessor pivotCreator = new CsvFileBallRanges(csvFilePivotRadiusInfo, pivots, ranges);
        pivots = pivotCreator.getPivotsAccordingCsvLocators(pivotCount);
    }

    /**
     * Constructs precomputed transformator that contains samples and some mining result about
     * pivots, etc.
     * @param pivots computed list of pivots
     * @param ranges computed list of ranges for the pivots
     */
    public BallPartitioning(LocalAbstractObject[] pivots, float[] ranges) {
        super(pivots);
        this.ranges = ranges;
    }

    @Override
    public Sketch transform(LocalAbstractObject objectToTransform) {
        if (objectToTransform == null) {
            return null;
        }
        Sketch ret = new Sketch(objectToTransform.getLocatorURI(), pivots.length);
        for (int i = 0; i < pivots.length; i++) {
            float dist = objectToTransform.getDistance(pivots[i]);
            // A distance exactly equal to the radius still sets the bit.
            if (dist <= ranges[i]) {
                ret.setBitValuePositive(i);
            }
        }
        return ret;
    }

    @Override
    public void transformToInvertedFile(LocalAbstractObject sampleObj, List<Sketch> invertedSketches, int objectNumber) {
        for (int i = 0; i < pivots.length; i++) {
            float dist = sampleObj.getDistance(pivots[i]);
            if (dist <= ranges[i]) {
                Sketch s = invertedSketches.get(i);
                synchronized (s) {
                    // Locking only this column sketch lets concurrent calls for different object
                    // numbers update it.
                    s.setBitValuePositive(objectNumber);
                }
            }
        }
    }

    @Override
    public void removeCorrelatedBits(int[] uncorrelatedBits) {
        LocalAbstractObject[] newPivots = new LocalAbstractObject[uncorrelatedBits.length];
        float[] newRanges = new float[uncorrelatedBits.length];
        // Example: uncorrelatedBits {3,0} makes old pivot 3 new bit 0 and old pivot 0 new bit 1,
        // each keeping its own radius.
        for (int i = 0; i < uncorrelatedBits.length; i++) {
            int sketchIndex = uncorrelatedBits[i];
            newPivots[i] = pivots[sketchIndex];
            newRanges[i] = ranges[sketchIndex];
        }
        pivots = newPivots;
        ranges = newRanges;
        // Prints the kept pivots as locator;radius lines.
        for (int i = 0; i < pivots.length; i++) {
            System.out.println(pivots[i].getLocatorURI() + ";" + ranges[i]);
        }        
    }

    @Override
    public int getInvertedSketchesCount() {
        return pivots.length;
    }

}
