package sf.objects.sketchcreator.impl;

import java.util.List;

import main.tools.Tools;

import velverix.objects.LocalAbstractObject;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;
import sf.pivotAnalyzer.CsvPivotInfoFileProcessor;
import sf.pivotAnalyzer.csvPivotInfoFileProcessorImpl.CsvFileBBRanges;

/**
 * Transforms object to its sketch according to the distance to the closer
 * of two pivots. Each pivot pair gives two bits:
 * 11 = distance up to the 25. percentile
 * 10 = distance up to the 50. percentile
 * 00 = distance up to the 75. percentile
 * 01 = distance above the 75. percentile
 */
public class BBPartitioning extends ObjectToSketchTransformator{

    private float[] bb25;
    private float[] bb50;
    private float[] bb75;

    /**
     * Creates transformator to sketch as string of 2 level ball partitioning
     * @param pivotFile it is file of pivots
     * @param objectClass class of created sample object from pivot file
     * @param pivotCouplesCount count of pivots pairs
     * @param csvFileBBInfo csv file with values of 25,50 a 75 values percentiles to closer and farther pivots
     * @param uniquePivots tell if have to unified pivots within same file
     */
    public BBPartitioning(String pivotFile, String objectClass, int pivotCouplesCount, String csvFileBBInfo, boolean uniquePivots) {
        super(pivotFile, objectClass, -1);
        bb25 = new float[pivotCouplesCount];
        bb50 = new float[pivotCouplesCount];
        bb75 = new float[pivotCouplesCount];
        // The processor gets the pivots loaded by the superclass constructor and the three
        // threshold arrays, one entry per pair. The pivots are then replaced by the selected ones,
        // two per pair.
        CsvPivotInfoFileProcessor pivotCreator = new CsvFileBBRanges(csvFileBBInfo, pivots, bb25, bb50, bb75);
        pivots = pivotCreator.getPivotsAccordingCsvLocators(pivotCouplesCount * 2);
    }

    @Override
    public Sketch transform(LocalAbstractObject objectToTransform) {
        if (objectToTransform == null) {
            return null;
        }
        // Two bits per pivot pair, so the sketch length equals the pivot count.
        Sketch ret = new Sketch(objectToTransform.getLocatorURI(), pivots.length);
        for (int i = 0; i < pivots.length; i += 2) {
            float dist = getMinDistToPivot(objectToTransform, pivots[i], pivots[i + 1]);
            setBitCouple(ret, dist, i);
        }
        return ret;
    }

    /**
     * idxP1 is the even index of the pair's first pivot, and idxP1/2 indexes the thresholds. For
     * example, pair 3 uses pivots and bits 6 and 7 with thresholds at index 3. The checks run in
     * ascending order, so a distance under bb25 gives 11, not 10. A distance between bb50 and bb75
     * sets no bit, which is the 00 code.
     */
    private void setBitCouple(Sketch sketch, float dist, int idxP1) {
        if (dist <= bb25[idxP1/2]) {
            sketch.setBitValuePositive(idxP1);
            sketch.setBitValuePositive(idxP1+1);
        } else if (dist <= bb50[idxP1/2]){
            sketch.setBitValuePositive(idxP1);
        } else if (dist > bb75[idxP1/2]) {
            sketch.setBitValuePositive(idxP1+1);
        }
    }

    private float getMinDistToPivot(LocalAbstractObject obj, LocalAbstractObject pivot1, LocalAbstractObject pivot2) {
        return Math.min(obj.getDistance(pivot1), obj.getDistance(pivot2));
    }

    @Override
    public void transformToInvertedFile(LocalAbstractObject sampleObj, List<Sketch> invertedSketches, int objectNumber) {
        // Unlike transform, a trailing odd pivot is skipped here.
        for (int i = 0; i < pivots.length - 1; i += 2) {
            float dist = getMinDistToPivot(sampleObj, pivots[i], pivots[i + 1]);
            int idx = i/2;
            // The whole list is locked because one pair may set two sketches, and both bits of a
            // pair should be written under one lock.
            synchronized (invertedSketches) {
                if (dist <= bb25[idx]) {
                    invertedSketches.get(i).setBitValuePositive(objectNumber);
                    invertedSketches.get(i+1).setBitValuePositive(objectNumber);
                } else if (dist <= bb50[idx]){
                    invertedSketches.get(i).setBitValuePositive(objectNumber);
                } else if (dist > bb75[idx]) {
                    invertedSketches.get(i+1).setBitValuePositive(objectNumber);
                }
            }
        }
    }

    @Override
    public void removeCorrelatedBits(int[] uncorrelatedBits) {
        LocalAbstractObject[] newPivots = new LocalAbstractObject[uncorrelatedBits.length *2];
        float[] new25 = new float[uncorrelatedBits.length], new50 = new float[uncorrelatedBits.length], new75 = new float[uncorrelatedBits.length];
        for (int i = 0; i < uncorrelatedBits.length; i++) {
            // Entries are bit indexes, and each keeps its whole pair: bit 7 keeps pair 3, pivots 6
            // and 7, and all three thresholds. Each listed entry adds two bits to the new sketch.
            int pairIdx = uncorrelatedBits[i] / 2;
            newPivots[2*i] = pivots[2*pairIdx];
            newPivots[2*i+1] = pivots[2*pairIdx + 1];
            new25[i] = bb25[pairIdx];
            new50[i] = bb50[pairIdx];
            new75[i] = bb75[pairIdx];
        }
        pivots = newPivots;
        bb25 = new25;
        bb50 = new50;
        bb75 = new75;
        Tools.printAsPairs(pivots, System.out);
    }

    @Override
    public int getInvertedSketchesCount() {
        return pivots.length;
    }
}
