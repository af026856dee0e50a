/*
 * Builds one sketch by running several Voronoi transformators over a shared pivot set, one per CSV
 * file, and joining their character words in array order. A character '1' at position i of the
 * joined string sets bit i. The sketch length is the sum of the partial transformators' inverted
 * sketch counts. Only transform is supported; the inverted-file and bit-removal methods throw.
 */
package sf.objects.sketchcreator.impl;

import java.io.Serializable;
import java.util.List;

import velverix.objects.LocalAbstractObject;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;

/**
 * This transformator concatenates the words of several Voronoi transformators into one sketch.
 */
public class MultiVoronoiSketchTransformator extends ObjectToSketchTransformator implements Serializable {
    public static final long serialVersionUID = 736012248064560499L;

    /**
     * One partial transformator per CSV file, in argument order, which fixes the order of the word
     * segments.
     */
    private final VoronoiSketchTransformator[] partialTransformators;
    private int sketchLength;

    public MultiVoronoiSketchTransformator(String pivotFile, String objectClass, int sketchSize,
            String[] csvFiles, boolean uniquePivots) {
        super(pivotFile, objectClass, -1);
        partialTransformators = new VoronoiSketchTransformator[csvFiles.length];
        sketchLength = 0;
        for (int i = 0; i < csvFiles.length; i++) {
            String csvFile = csvFiles[i];
            // All partial transformators receive the same pivots loaded by the superclass.
            partialTransformators[i] = new VoronoiSketchTransformator(pivots, csvFile);
            sketchLength += partialTransformators[i].getInvertedSketchesCount();
        }
    }

    @Override
    public Sketch transform(LocalAbstractObject objectToTransform) {
        String key = "";
        for (int i = 0; i < partialTransformators.length; i++) {
            VoronoiSketchTransformator tr = partialTransformators[i];
            key += tr.transformToWord(objectToTransform);
        }
        Sketch ret = new Sketch(objectToTransform.getLocatorURI(), sketchLength);
        // Any character other than '1' leaves its bit at zero.
        char[] charArray = key.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            if (charArray[i] == '1') {
                ret.setBitValuePositive(i);
            }
        }
        return ret;
    }

    @Override
    public void transformToInvertedFile(LocalAbstractObject sampleObj, List<Sketch> invertedSketches, int objectNumber) {
        // Throws UnsupportedOperationException, so this transformator cannot fill inverted
        // sketches.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeCorrelatedBits(int[] uncorrelatedBits) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getInvertedSketchesCount() {
        return sketchLength;
    }

}
