/*
 * Sketch whose bits are read against a single pivot list stored statically and shared by every
 * instance. createPivotsDistanceList must run before getPivot or SketchHyperplaneDF use it. A
 * later call replaces the list for all sketches.
 */
package sf.objects.impl;

import velverix.objects.LocalAbstractObject;

public class SketchWithPivotsDistanceList extends Sketch {
    private static PivotsDistanceList pivotsDistanceList;

    public SketchWithPivotsDistanceList(int size) {
        super(size);
    }

    public SketchWithPivotsDistanceList(String locatorURI, int size) {
        super(locatorURI, size);
    }
    
    /**
     * Starts with an empty set sized by the source's allocated capacity, then ORs in the source
     * bits to copy them.
     */
    public SketchWithPivotsDistanceList(Sketch sketch) {
        super(sketch.getLocatorURI(), sketch.getSize());
        super.bitSet.or(sketch.bitSet);
    }
    
    public static void createPivotsDistanceList(LocalAbstractObject[] pivots) {
        SketchWithPivotsDistanceList.pivotsDistanceList = new PivotsDistanceList(pivots, null);
    }

    public static PivotsDistanceList getPivotsDistanceList() {
        return pivotsDistanceList;
    }
    
    public LocalAbstractObject getPivot(int index) {
        return pivotsDistanceList.getPivot(index);
    }
    
    
}
