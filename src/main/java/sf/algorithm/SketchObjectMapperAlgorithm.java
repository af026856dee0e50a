package sf.algorithm;

import java.util.HashMap;
import java.util.Map;

import velverix.algorithms.Algorithm;
import velverix.objects.LocalAbstractObject;
import velverix.operations.data.BulkInsertOperation;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;

/**
 * Maps every inserted object (by its locator) to its sketch made by the sketch creator;
 * the map is kept when the algorithm is stored.
 */
public class SketchObjectMapperAlgorithm extends Algorithm {

    private static final long serialVersionUID = 5092114L;

    /** Creator of the sketches */
    private final ObjectToSketchTransformator sketchCreator;

    /** Sketches by the locators of their objects */
    private final Map<String, Sketch> sketches = new HashMap<>();

    public SketchObjectMapperAlgorithm(ObjectToSketchTransformator sketchCreator) {
        super("SketchObjectMapperAlgorithm");
        this.sketchCreator = sketchCreator;
    }

    public synchronized void insertObjects(BulkInsertOperation op) {
        for (LocalAbstractObject object : op.getInsertedObjects()) {
            sketches.put(object.getLocatorURI(), sketchCreator.transform(object));
        }
        op.endOperation();
    }
}
