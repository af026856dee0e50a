/*
 * Derives a sketch from a float vector alone, with one bit per unordered pair of coordinates. A
 * bit is set when the first coordinate of its pair is strictly larger than the second. The
 * constructor lists every pair once in bitIndexes. transform, transformToInvertedFile and
 * removeCorrelatedBits all walk that flat list two entries per bit, so after removeCorrelatedBits
 * both sketch forms use only the kept pairs.
 */
package sf.objects.sketchcreator.impl;

import java.util.List;

import main.tools.Tools;

import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVector;
import velverix.objects.impl.ObjectFloatVectorNeuralNetwork;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;

public class BalancedBitsByComparing extends ObjectToSketchTransformator {
    
    /**
     * Flat list of coordinate pairs: entries 2k and 2k+1 are the two positions compared for bit k.
     */
    int[] bitIndexes;
    
    final Integer floatVectorLength;

    public BalancedBitsByComparing(int floatVectorLength) {
        super(null);
        this.floatVectorLength = floatVectorLength;
        // n(n-1)/2 pairs of two entries each need exactly n(n-1) slots; for n = 3 the loops fill
        // {0,1, 0,2, 1,2}, giving three bits.
        bitIndexes = new int[floatVectorLength*(floatVectorLength - 1)];
        int counter = 0;
        for (int i = 0; i < floatVectorLength - 1; i++) {
            for (int j = i+1; j < floatVectorLength; j++) {
                bitIndexes[counter] = i;
                counter++;
                bitIndexes[counter] = j;
                counter++;
            }
        }
    }

    /**
     * Only an ObjectFloatVector yields data; any other object gives null.
     */
    protected static float[] getRawVectorData(LocalAbstractObject objectToTransform) {
        if (! (objectToTransform instanceof ObjectFloatVector) &&
                ! (objectToTransform instanceof ObjectFloatVectorNeuralNetwork)) {
            return null;
        }
        float[] ret = null;
        if (objectToTransform instanceof ObjectFloatVector) {
            ret = ((ObjectFloatVector)objectToTransform).getVectorData();
        }
        return ret;
    }

    @Override
    public Sketch transform(LocalAbstractObject objectToTransform) {
        float[] data = getRawVectorData(objectToTransform);
        if (data.length != floatVectorLength) {
            throw new IllegalArgumentException("Wrong length of raw data of transformed vector. " +
                    "Length needed: " + floatVectorLength + ", length provided: " + data.length);
        }
        Sketch ret = new Sketch(objectToTransform.getLocatorURI(), bitIndexes.length/2);
        for (int i = 0; i < bitIndexes.length - 1; i+=2) {
            // With data {5,2,7} and the pairs above, only bit 0 is set, since 5 > 2; equal values
            // leave a bit at zero.
            if (data[bitIndexes[i]] > data[bitIndexes[i+1]]) {
                ret.setBitValuePositive(i/2);
            }
        }
        return ret;
    }

    @Override
    public void transformToInvertedFile(LocalAbstractObject sampleObj, List<Sketch> invertedSketches, int objectNumber) {
        float[] data = getRawVectorData(sampleObj);
        for (int i = 0; i < bitIndexes.length-1; i+=2) {
            float d0 = data[bitIndexes[i]];
            float d1 = data[bitIndexes[i + 1]];
            if (d0 > d1) {
                Sketch s = invertedSketches.get(i / 2);
                // Each column sketch is locked separately, so concurrent calls for different
                // object numbers can set bits in the same column.
                synchronized (s) {
                    s.setBitValuePositive(objectNumber);
                }
            }
        }
    }

    @Override
    public void removeCorrelatedBits(int[] uncorrelatedBits) {
        int[] oldBitIndexes = bitIndexes;
        // Pair k = uncorrelatedBits[i] becomes new bit i; floatVectorLength is unchanged, so
        // transform still demands vectors of the original length.
        bitIndexes = new int[2 * uncorrelatedBits.length];
        for (int i = 0; i < uncorrelatedBits.length; i++) {
            int idx = uncorrelatedBits[i];
            bitIndexes[2*i] = oldBitIndexes[2*idx];
            bitIndexes[2*i+1] = oldBitIndexes[2*idx+1];
        }
        Tools.printAsPairs(bitIndexes, System.out);
    }

    @Override
    public int getInvertedSketchesCount() {
        return bitIndexes.length/2;
    }
}
