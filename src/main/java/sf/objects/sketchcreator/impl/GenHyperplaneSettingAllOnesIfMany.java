/*
 * Keeps the pair-of-pivots bits of GenHyperplane, but turns a sketch that is nearly all ones into
 * all ones.
 */
package sf.objects.sketchcreator.impl;

import velverix.objects.LocalAbstractObject;

import sf.objects.impl.Sketch;

/**
 * 
 * If at least 87 percent of the bits of the sketch are set, the sketch is set to 1111...
 */
public class GenHyperplaneSettingAllOnesIfMany extends GenHyperplane {

    public GenHyperplaneSettingAllOnesIfMany(LocalAbstractObject[] pivots) {
        super(pivots);
    }

    public GenHyperplaneSettingAllOnesIfMany(String pivotFile, String objectClass, int sketchSizeOrHalfOfInvestigatedPivots, boolean makeAllPairs) {
        super(pivotFile, objectClass, sketchSizeOrHalfOfInvestigatedPivots, makeAllPairs);
    }

    public GenHyperplaneSettingAllOnesIfMany(String pivotFile, String objectClass, int sketchSize, String csvFileWithPivotsPairs, boolean uniquePivots) {
        super(pivotFile, objectClass, sketchSize, csvFileWithPivotsPairs, uniquePivots);
    }

    @Override
    public Sketch transform(LocalAbstractObject objectToTransform) {
        Sketch ret = super.transform(objectToTransform);
        int cardinality = ret.getCardinality();
        // The sketch has pivots.length/2 bits; with 64 pivots the threshold is 0.87*64/2 = 27.84,
        // so 28 or more of the 32 bits set fill the whole sketch.
        if (cardinality >= 0.87f*pivots.length/2) {
            for (int i = 0; i < pivots.length/2; i++) {
                ret.setBitValuePositive(i);
            }
        }
        return ret;
    }
}
