/*
 * Works like its parent, but the coordinates being paired are those listed in positionsToUse, so
 * bit k compares data[positionsToUse[a]] with data[positionsToUse[b]] for the k-th index pair (a,
 * b).
 */
package sf.objects.sketchcreator.impl;

import java.util.List;

import velverix.objects.LocalAbstractObject;

import sf.objects.impl.Sketch;

public class BalancedBitsBySomePositionsComparing extends BalancedBitsByComparing {

    private final int[] positionsToUse;

    public BalancedBitsBySomePositionsComparing(int[] positionsToUse) {
        // Pairs are built over indexes into positionsToUse, not over raw vector positions; for
        // positionsToUse {4,9} the single bit compares data[4] with data[9].
        super(positionsToUse.length);
        this.positionsToUse = positionsToUse;
    }
    
    @Override
    public void transformToInvertedFile(LocalAbstractObject sampleObj, List<Sketch> invertedSketches, int objectNumber) {
        float[] data = getRawVectorData(sampleObj);
        for (int i = 0; i < bitIndexes.length - 1; i += 2) {
            float d0 = data[positionsToUse[bitIndexes[i]]];
            float d1 = data[positionsToUse[bitIndexes[i + 1]]];
            if (d0 > d1) {
                Sketch s = invertedSketches.get(i / 2);
                synchronized (s) {
                    s.setBitValuePositive(objectNumber);
                }
            }
        }
    }

    @Override
    public Sketch transform(LocalAbstractObject objectToTransform) {
        // Unlike the parent, no length check is made, so the vector only has to cover the largest
        // listed position.
        float[] data = getRawVectorData(objectToTransform);
        Sketch ret = new Sketch(objectToTransform.getLocatorURI(), bitIndexes.length / 2);
        for (int i = 0; i < bitIndexes.length - 1; i += 2) {
            if (data[positionsToUse[bitIndexes[i]]] > data[positionsToUse[bitIndexes[i + 1]]]) {
                ret.setBitValuePositive(i / 2);
            }
        }
        return ret;
    }

}
