/*
 * Loads the sample objects and the precomputed sketches keyed by locator, starts seven
 * EvaluatorThread workers and waits for all of them. Each worker collects pairs whose original
 * distance is distCenter ± tolerance. The per-thread histograms of sketch distances are then
 * summed key by key and printed to the output file. Besides the atomic pair counter, the sketch
 * map is the only mutable structure the threads share, so getSketch locks on it.
 */
package sf.recallEstimation.sketchesDistDistrForOrigDistInterval;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorNeuralNetworkL2;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;

/**
 * Evaluates distribution of object pairs according to original distances. 
 * The point is to get a right distribution of objects in which the given distance range is hit.
 */
public class TestSketchesDistDistrForOrigDistInterval {
    
    public static final String className = ObjectFloatVectorNeuralNetworkL2.class.getName();
    
    public static final String pivotFile = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\pivots-random-2560.data";
    public static final String sketchesFile = "c:\\Data\\2017\\2017_Separability\\Experiments\\Decaf\\OrientedSketches\\GHP_80_20_256b.data";
    public static final Integer sketchLength = 256;
    
    public static final Float distCenter = 50.0f;
    public static final Float tolerance = 0.5f;
    
    public static final String queriesFile = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-1000-query.data";
    public static final String sampleFile = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-100K.data.gz";
    public static final String outputFile = "c:\\Data\\2017\\2017_Separability\\Experiments\\Decaf\\" + sketchLength + "b_dist" + distCenter.toString() + "+-" + tolerance.toString() + "_500Kobjects.csv";
    
    public static final Integer maxObjectCount = 100000;

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // No transformer is supplied, so every locator of a sampled pair must already be in the
        // loaded sketch map. getSketch calls transform only when a locator is missing.
        ObjectToSketchTransformator trans = null;

        List<LocalAbstractObject> dataObjs = Tools.getObjects(className, sampleFile, -1);

        Map<String, LocalAbstractObject> sketches = Tools.getObjectsAsLocatorMap(Sketch.class.getName(), sketchesFile, -1);
        
        Logger.getLogger(TestSketchesDistDistrForOrigDistInterval.class.getName()).log(Level.INFO, "Starts to search object pairs.");
        
        int paralel = 7;
        Thread[] threads = new Thread[paralel];
        EvaluatorThread[] evaluators = new EvaluatorThread[paralel];
        
        // This is integer division. With 100000 objects each slice holds 14285, covering indices 0
        // to 99994. The last 5 objects can then only be the first member of a pair.
        int count = dataObjs.size() / paralel;

        AtomicInteger counter = new AtomicInteger(0);
        
        try {
            if (outputFile != null) {
                // Redirected before the threads start, so the final printMap writes into the CSV
                // file.
                System.setOut(new PrintStream(outputFile));
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(TestSketchesDistDistrForOrigDistInterval.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        for (int i = 0; i < paralel; i++) {
            evaluators[i] = new EvaluatorThread(trans, dataObjs, i * count, count, sketches, counter);
            threads[i] = new Thread(evaluators[i]);
            threads[i].start();
        }

        for (int i = 0; i < paralel; i++) {
            try {
                // Joining every thread guarantees that all histograms are complete before they are
                // summed.
                threads[i].join();
            } catch (InterruptedException ex) {
                Logger.getLogger(TestSketchesDistDistrForOrigDistInterval.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // summarize results
        Map<Float, Integer> ret = initMapCounter(sketchLength);
        // Only the fresh map's keys are read. Every partial map was built by initMapCounter with
        // the same sketchLength, so partial.get never returns null here.
        for (int i = 0; i < paralel; i++) {
            Map<Float, Integer> partial = evaluators[i].getRet();
            Set<Float> keySet = ret.keySet();
            for (Float key : keySet) {
                int partialValue = partial.get(key);
                ret.put(key, ret.get(key) + partialValue);
            }
        }

        Tools.printMap(ret);
    }
    
    /**
     * The lookup and the insert are locked separately, and transform runs outside the lock. Two
     * threads may therefore compute the sketch for the same locator at the same time; the later
     * put overwrites the earlier one. Cached values are cast to Sketch, so the map must hold only
     * Sketch instances.
     */
    public static Sketch getSketch(Map<String, LocalAbstractObject> sketches, String locator, ObjectToSketchTransformator trans, LocalAbstractObject dataObj) {
        Sketch ret;
        
        synchronized (sketches) {
            if (sketches.containsKey(locator)) {
                return (Sketch) sketches.get(locator);
            }
        }
        
        ret = trans.transform(dataObj);
        synchronized (sketches) {
            sketches.put(locator, ret);
        }
        
        return ret;
    }
    
    /**
     * Returns a sorted map with keys 0.0, 1.0, … up to sketchLength - 1, all with count zero; for
     * 256 that is 0.0 to 255.0. The TreeMap ordering makes the printed histogram ascend by
     * distance.
     */
    public static Map<Float, Integer> initMapCounter(Integer sketchLength) {
        Map<Float, Integer> ret = new TreeMap<>();
        for (Integer i = 0; i < sketchLength; i++) {
            ret.put(i.floatValue(), 0);
        }
        return ret;
    }
}
