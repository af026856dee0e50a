/*
 * Turns a float vector into a sketch with one bit per selected vector component, set when that
 * component is greater than or equal to the constant threshold. bitIndexes maps each sketch bit to
 * the vector component it reads; it starts as the identity over every component, and
 * removeCorrelatedBits replaces it with a subset, which shortens the sketches and the
 * inverted-sketch count. transform builds one sketch per object, while transformToInvertedFile
 * writes the object's bits into a shared list of per-bit sketches.
 */
package sf.objects.sketchcreator.impl;

import java.util.List;

import velverix.objects.LocalAbstractObject;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;
import sf.pivotAnalyzer.PivotSubsetSelector;

/**
 * Class creates sketches by thresholding components of a float vector. A bit is set to 1
 * if the corresponding vector component is greater or equal to the constant threshold, otherwise 0.
 */
public class VectorThresholdingWithConstantThreshold extends ObjectToSketchTransformator {
    
    /**
     * Entry i is the index of the vector component that decides sketch bit i.
     */
    private int[] bitIndexes;
    private final float threshold;
    private final Integer floatVectorLength;
    
    public VectorThresholdingWithConstantThreshold(int floatVectorLength, float threshold){
        super(null);
        this.floatVectorLength = floatVectorLength;
        
        // Identity mapping, e.g. a length of 4 gives {0, 1, 2, 3}, so bit i reads component i
        // until removeCorrelatedBits changes it.
        this.bitIndexes = new int[floatVectorLength];
        for (int i = 0; i < floatVectorLength; i++) {
            bitIndexes[i] = i;
        }
        
        this.threshold = threshold;
        
    }

    @Override
    public Sketch transform(LocalAbstractObject objectToTransform) {
        float[] data = BalancedBitsByComparing.getRawVectorData(objectToTransform);
        
        //check float vector length
        if(data.length != floatVectorLength){
            throw new IllegalArgumentException("Wrong length of raw data of transformed vector. "
                    + "Length needed: " + floatVectorLength + ", "
                    + "length provided: " + data.length);
        }
        
        // The sketch length is the number of selected bits, not the vector length; e.g. threshold
        // 0.5, bitIndexes {2, 5}, data[2] = 0.7, data[5] = 0.1 sets bit 0 and leaves bit 1 clear.
        Sketch ret = new Sketch(objectToTransform.getLocatorURI(), bitIndexes.length);

        for (int i = 0; i < bitIndexes.length; i++) {
            if(data[bitIndexes[i]] >= threshold){
                ret.setBitValuePositive(i);
            }
        }

        return ret;
    }

    @Override
    public void transformToInvertedFile(LocalAbstractObject sampleObj, List<Sketch> invertedSketches, int objectNumber) {
        // Unlike transform, this does not check the vector length; invertedSketches must hold at
        // least getInvertedSketchesCount() sketches, where sketch i collects bit i of every
        // object.
        float[] data = BalancedBitsByComparing.getRawVectorData(sampleObj);
        
        for (int i = 0; i < bitIndexes.length; i++) {
            //get value of the vector component
            float d0 = data[bitIndexes[i]];
            
            if(d0 >= threshold){
                Sketch s = invertedSketches.get(i);
                // Concurrent callers may set bits in the same per-bit sketch, so each write is
                // done while holding that sketch's lock.
                synchronized (s) {
                    s.setBitValuePositive(objectNumber);
                }
            }
        }
    }

    @Override
    public void removeCorrelatedBits(int[] uncorrelatedBits) {
        // After this, bit i reads component uncorrelatedBits[i], and the new indexes are printed
        // to standard output, each quoted on its own line.
        this.bitIndexes = new int[uncorrelatedBits.length];
        for (int i = 0; i < uncorrelatedBits.length; i++) {
            bitIndexes[i] = uncorrelatedBits[i];
        }
        
        PivotSubsetSelector.printIndexes(bitIndexes, System.out);
    }

    @Override
    public int getInvertedSketchesCount() {
        return bitIndexes.length;
    }
}
