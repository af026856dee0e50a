/*
 * Produces the same pair-of-pivots bits as GenHyperplane but wraps each sketch in a
 * SketchWithPivotsDistanceList. That wrapper relies on a static list built from this
 * transformator's pivots. The list is created lazily on the first transform call and again after
 * deserialization, while inverted-file building is passed straight to the parent.
 */
package sf.objects.sketchcreator.impl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import velverix.objects.LocalAbstractObject;

import sf.objects.impl.Sketch;
import sf.objects.impl.SketchWithPivotsDistanceList;

public class GenHyperplaneAsymmetric extends GenHyperplane {

    public GenHyperplaneAsymmetric(String pivotFile, String objectClass, int pivotCount, String csvFileWithPivotsPairs, boolean uniquePivots) {
        super(pivotFile, objectClass, pivotCount, csvFileWithPivotsPairs, uniquePivots);
    }

    public GenHyperplaneAsymmetric(LocalAbstractObject[] pivots) {
        super(pivots);
    }

    public GenHyperplaneAsymmetric(String pivotFile, String objectClass, int pivotCount) {
        // Loads twice pivotCount pivots and, with makeAllPairs false, pairs them as they come (0
        // with 1, 2 with 3 and so on), giving pivotCount bits.
        super(pivotFile, objectClass, pivotCount, false);
    }

    /** Sets the pivot list of the asymmetric sketches again: it is static, so a restore in a new JVM does not bring it. */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        SketchWithPivotsDistanceList.createPivotsDistanceList(pivots);
    }

    @Override
    public void transformToInvertedFile(LocalAbstractObject sampleObj, List<Sketch> invertedSketches, int objectNumber) {
        super.transformToInvertedFile(sampleObj, invertedSketches, objectNumber);
    }

    @Override
    public Sketch transform(LocalAbstractObject objectToTransform) {
        Sketch ret = super.transform(objectToTransform);
        // Attach pivot distance list into final asymmetric sketch
        if (SketchWithPivotsDistanceList.getPivotsDistanceList() == null) {
            SketchWithPivotsDistanceList.createPivotsDistanceList(pivots);
        }
        return new SketchWithPivotsDistanceList(ret);
    }
}
