/*
 * Builds sketches by walking down a binary tree of pivot pairs keyed by bit-string prefixes: at
 * each depth the pivots stored under prefix+"0" and prefix+"1" are compared, and the closer one
 * chooses the next bit. The mapping is read from a CSV file of pivot pairs through
 * CsvFileVoronoiPivots, and getSketchLengthRemoveLong then keeps only the deepest complete tree
 * level. transform returns the walk as sketch bits, and transformToWord returns it as a '0'/'1'
 * string. Without a CSV path the mapping stays null and sketchLength stays 0, so both walks finish
 * at once. Inverted-file building and pivot reordering throw UnsupportedOperationException.
 */
package sf.objects.sketchcreator.impl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import velverix.objects.LocalAbstractObject;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;
import sf.pivotAnalyzer.csvPivotInfoFileProcessorImpl.CsvFileVoronoiPivots;

public class VoronoiSketchTransformator extends ObjectToSketchTransformator implements Serializable{
    
    public final static long serialVersionUID = 736012244806410499L;
    
    /**
     * Keys are bit strings of length 1 to sketchLength; the key prefix+"0" or prefix+"1" holds one
     * pivot of the pair compared after that prefix.
     */
    private Map<String,LocalAbstractObject> pivotsMapping;
    private int sketchLength;
    
    public VoronoiSketchTransformator(String pivotFile, String objectClass,  int sketchSize, String csvFileWithPivotsPairs, boolean uniquePivots){
        super(pivotFile, objectClass, -1);
        
        if(csvFileWithPivotsPairs != null){
            // pivots here is the inherited field filled by the superclass constructor from
            // pivotFile.
            CsvFileVoronoiPivots csvFile = new CsvFileVoronoiPivots(csvFileWithPivotsPairs, uniquePivots, pivots);
            pivotsMapping = csvFile.getPivotsMapping();
            sketchLength = getSketchLengthRemoveLong();
        }
    }
    
    public VoronoiSketchTransformator(LocalAbstractObject[] pivots, String csvFileWithPivotsPairs){
        super(pivots);
        
        if(csvFileWithPivotsPairs != null){
            // uniquePivots is false here, so pivot pairs may share a pivot.
            CsvFileVoronoiPivots csvFile = new CsvFileVoronoiPivots(csvFileWithPivotsPairs, false, pivots);
            pivotsMapping = csvFile.getPivotsMapping();
            sketchLength = getSketchLengthRemoveLong();
        }
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

    }
    
    @Override
    public Sketch transform(LocalAbstractObject objectToTransform) {
        if(objectToTransform == null){
                return null;
            }
        
        Sketch ret = new Sketch(objectToTransform.getLocatorURI(), sketchLength);
        //walk down the tree of pivot pairs, the prefix selects the next pair
        String key = "";
        // Runs exactly sketchLength times, adding one character per pass; e.g. with sketchLength
        // 2, d(o, p"0") = 3 and d(o, p"1") = 1 set bit 0 and give key "1", then "10" and "11" are
        // compared, and if "10" is closer bit 1 stays clear.
        while(key.length() != sketchLength){
            LocalAbstractObject pivot0 = pivotsMapping.get(key + "0");
            LocalAbstractObject pivot1 = pivotsMapping.get(key + "1");

            float d0 = objectToTransform.getDistance(pivot0);
            float d1 = objectToTransform.getDistance(pivot1);

            // On a tie the "1" branch is taken and the bit is set.
            if(d0 < d1){
                key += "0";
            } else {
                ret.setBitValuePositive(key.length());
                key += "1";
            }
        }
        
        return ret;
    }
    
    /**
     * Same walk as transform, but returns the path itself, e.g. "10", instead of a sketch.
     */
    protected String transformToWord(LocalAbstractObject objectToTransform) {
        if(objectToTransform == null){
                return null;
            }
        
        String ret = "";
        while(ret.length() != sketchLength){
            LocalAbstractObject pivot0 = pivotsMapping.get(ret + "0");
            LocalAbstractObject pivot1 = pivotsMapping.get(ret + "1");

            float d0 = objectToTransform.getDistance(pivot0);
            float d1 = objectToTransform.getDistance(pivot1);

            if(d0 < d1){
                ret += "0";
            } else {
                ret += "1";
            }
        }
        
        return ret;
    }

    @Override
    public void transformToInvertedFile(LocalAbstractObject sampleObj, List<Sketch> invertedSketches, int objectNumber) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeCorrelatedBits(int[] uncorrelatedBits) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getInvertedSketchesCount() {
        // Each object yields one bit per tree level, so this equals the sketch length.
        return sketchLength;
    }

    public void reorderPivotsByOutlier(LocalAbstractObject outlier) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void reorderPivotsToSwitchBits(int[] switchBits) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Counts keys per length, where level i is complete only with exactly 2^i keys; e.g. counts
     * {1:2, 2:4, 3:5} pass levels 1 and 2 and stop at level 3 (5 ≠ 8), returning 2 and removing
     * every key of length 3. If every level is complete, the loop ends at size+1 and the result is
     * the number of levels.
     */
    private int getSketchLengthRemoveLong() {
        Map<Integer, Integer>  lengths = new HashMap<>();
        
        for (Map.Entry<String, LocalAbstractObject> pivot : pivotsMapping.entrySet()) {
            int key = pivot.getKey().length();
            if (!lengths.containsKey(key)) {
                lengths.put(key, 0);
            }
            lengths.put(key, lengths.get(key) + 1);
        }
        
        int i;
        for (i = 1; i <= lengths.size(); i++) {
            Integer numberOfPivots = lengths.get(i);
            if (numberOfPivots != Math.pow(2, i)) {
                break;
            }
        }
        
        int ret = i - 1;
        //remove invalid bits
        Iterator<String> it = new HashSet<>(pivotsMapping.keySet()).iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (key.length() > ret) {
                pivotsMapping.remove(key);
            }
        }
        
        return ret;
    }
        
}
