package sf.objects.sketchcreator.impl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import velverix.objects.LocalAbstractObject;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;
import sf.pivotAnalyzer.CsvPivotInfoFileProcessor;
import sf.pivotAnalyzer.csvPivotInfoFileProcessorImpl.CsvFileHyperplanePairs;

/**
 *
 * Transforms the object according to its distances to pairs of pivots:
 * a bit is 1 if the object is closer to the first pivot of the pair.
 */
public class GenHyperplane extends ObjectToSketchTransformator implements Serializable {
    public static final long serialVersionUID = 736012244806410477L;

    /**
     * Creates information guided hyperplane transform from information about pivot pairs
     * in a csv file.
     * @param pivotFile the file of pivots extracted from sampleSet
     * @param objectClass the class of the samples from samplSet
     * @param sketchSize desired lenght of sketch
     * @param csvFileWithPivotsPairs path to csv file with info about best pairs of pivots
     * @param uniquePivots if tells if always we want to use separated pivots for each bit
     */
    public GenHyperplane(String pivotFile, String objectClass, int sketchSize, String csvFileWithPivotsPairs, boolean uniquePivots) {
        super(pivotFile, objectClass, 2560);
        if (csvFileWithPivotsPairs != null) {
            CsvPivotInfoFileProcessor pivotCreator = new CsvFileHyperplanePairs(csvFileWithPivotsPairs, uniquePivots, pivots);
            // Two pivots per bit, so 2*sketchSize pivots are requested.
            pivots = pivotCreator.getPivotsAccordingCsvLocators(2*sketchSize);
        }
    }

    /**
     * With makeAllPairs, every unordered pair of loaded pivots becomes one bit, stored as
     * consecutive entries. For example, 4 pivots give 6 bits in 12 entries, each pivot appearing 3
     * times.
     */
    public GenHyperplane(String pivotFile, String objectClass, int sketchSizeOrHalfOfInvestigatedPivots, boolean makeAllPairs) {
        super(pivotFile, objectClass, 2*sketchSizeOrHalfOfInvestigatedPivots);
        if (makeAllPairs) {
            int length = pivots.length;
            LocalAbstractObject[] newPivots = new LocalAbstractObject[length * (length - 1)];
            int counter = 0;
            for (int i = 0; i < length - 1; i++) {
                for (int j = i + 1; j < length; j++) {
                    newPivots[counter] = pivots[i];
                    counter++;
                    newPivots[counter] = pivots[j];
                    counter++;
                }
            }
            pivots = newPivots;
        }
    }

    public GenHyperplane(String pivotFile, String objectClass, boolean makeAllPairs) {
        this(pivotFile, objectClass, -1, makeAllPairs);
    }

    public GenHyperplane(LocalAbstractObject[] pivots) {
        super(pivots);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public Sketch transform(LocalAbstractObject objectToTransform) {
        if (objectToTransform == null) {
            return null;
        }
        // Pivot 2k and pivot 2k+1 make bit k.
        Sketch ret = new Sketch(objectToTransform.getLocatorURI(), pivots.length/2);
        for (int i = 0; i < pivots.length - 1; i+=2) {
            float d0 = objectToTransform.getDistance(pivots[i]);
            float d1 = objectToTransform.getDistance(pivots[i + 1]);
            // Equal distances give 0.
            if (d0 < d1) {
                ret.setBitValuePositive(i/2);
            }
        }
        return ret;
    }

    @Override
    public void transformToInvertedFile(LocalAbstractObject sampleObj, List<Sketch> invertedSketches, int objectNumber) {
        for (int i = 0; i < pivots.length-1; i+=2) {
            float d0 = sampleObj.getDistance(pivots[i]);
            float d1 = sampleObj.getDistance(pivots[i + 1]);
            if (d0 < d1) {
                Sketch s = invertedSketches.get(i / 2);
                synchronized (s) {
                    s.setBitValuePositive(objectNumber);
                }
            }
        }        
    }

    @Override
    public void removeCorrelatedBits(int[] uncorrelatedBits) {
        // Entries are bit indexes, and the new bit i keeps the pivot pair of old bit
        // uncorrelatedBits[i].
        LocalAbstractObject[] newPivots = new LocalAbstractObject[2*uncorrelatedBits.length];
        for (int i =  0; i < uncorrelatedBits.length; i++) {
            int sketchIndex = uncorrelatedBits[i];
            newPivots[2*i] = pivots[2 * sketchIndex];
            newPivots[2*i+1] = pivots[2 * sketchIndex + 1];
        }
        pivots = newPivots;
        Tools.printAsPairs(pivots, System.out);
    }

    @Override
    public int getInvertedSketchesCount() {
        return pivots.length/2;
    }

    /**
     * Swaps the pivots of each pair so that the given outlier is transformed
     * to a sketch of all zeros, then prints that sketch for verification.
     *<br><br>
     * <h1>Example:</h1>
     * <pre>
     * <code>instance.reorderPivotsByOutlier(outlierObject);
     *       materialize(iterator: instance);
     * </code>
     * </pre>
     * @param outlier the object whose sketch should become zero
     */
    public void reorderPivotsByOutlier(LocalAbstractObject outlier) {
        // The pivot count must be even, since i+1 is read. After a swap the outlier is no nearer
        // the first pivot, so each bit is 0; ties already give 0.
        for (int i = 0; i < pivots.length; i+=2) {
            float d0 = pivots[i].getDistance(outlier);
            float d1 = pivots[i + 1].getDistance(outlier);
            if (d0 < d1) {
                LocalAbstractObject switched = pivots[i];
                pivots[i] = pivots[i + 1];
                pivots[i + 1] = switched;
            }
        }
        Sketch verify = transform(outlier);
        try {
            System.out.println("If tranformed outlier to sketch should be zero: ");
            verify.write(System.out);
        } catch (IOException ex) {
            Logger.getLogger(GenHyperplane.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Swaps the pivots of the given pairs, which switches the corresponding bits
     * in all sketches.
     *
     * @param switchBits the sequence denoting positions of bits to set switched in all sketches
     */
    public void reorderPivotsToSwitchBits(int ... switchBits) {
        // Null is a no-op. Listing a bit twice swaps it back, and a bit past the pair count
        // throws.
        if (switchBits == null) return;
        for (int switchBit : switchBits) {
            int i = 2*switchBit;
            LocalAbstractObject switched = pivots[i];
            pivots[i] = pivots[i + 1];
            pivots[i + 1] = switched;
        }
    }
}
