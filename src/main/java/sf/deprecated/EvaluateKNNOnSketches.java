/*
 * Reads the query vectors and the stored sketches, then builds a hyperplane sketch creator from
 * the pivot file and the CSV pair file. Each query is turned into a sketch, and its distance to
 * every stored sketch is written as one line. Standard output is redirected into a results file
 * named by PORT, so every print in the loop lands there. Progress is reported through the logger
 * instead.
 */
package sf.deprecated;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorNeuralNetworkL2;
import velverix.objects.util.AbstractObjectList;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;
import sf.objects.sketchcreator.impl.GenHyperplane;

public class EvaluateKNNOnSketches {
    /**
     * LENGTH appears both in the CSV file name and as the sketch length given to GenHyperplane, so
     * the pair file and the sketches always match in size.
     */
    public final static Integer LENGTH = 64;
    public final static String CSV_FILE = "c:\\Data\\2015_Doktorske\\Desc\\cophir\\mpeg7\\pivots_filtered_hyperplane\\512_random\\UncorrelatedPivots_" + LENGTH + "_pairs.csv";
    public final static Integer PORT = 20010;
    /**
     * PORT selects the input sketch file and also names the output file, "results_" + PORT.
     */
    public final static String SKETCH_FILE = "c:\\Data\\2016\\Filtrovani_MIndexu\\Cophir\\Sketches\\sketches-" + PORT + ".data";
    public final static String QUERY_FILE = "c:\\Data\\2015_Doktorske\\Desc\\cophir\\mpeg7\\queryset-cophir-1000.data";
    public final static String PIVOT_FILE = "c:\\Data\\2015_Doktorske\\Desc\\cophir\\mpeg7\\pivots-512-random.data";
    
    public static void main(String[] args) throws FileNotFoundException {
        // Load queries
        AbstractObjectList<LocalAbstractObject> queries = Tools.getObjects(ObjectFloatVectorNeuralNetworkL2.class.getName(), QUERY_FILE, -1);
        // Load sketches
        AbstractObjectList<LocalAbstractObject> sketches = Tools.getObjects(Sketch.class.getName(), SKETCH_FILE, -1);
        // Load sketch creator
        ObjectToSketchTransformator objectToSketchTranformator = new GenHyperplane(PIVOT_FILE, ObjectFloatVectorNeuralNetworkL2.class.getName(), LENGTH.intValue(), CSV_FILE, false);
        // Evaluate each query
        try (PrintStream out = new PrintStream("results_" + PORT)) {
            // From here on, System.out writes to the results file rather than the console, which
            // is why the plain println and print calls below produce the output.
            System.setOut(out);
            Iterator<LocalAbstractObject> it = queries.iterator();
            while (it.hasNext()) {
                LocalAbstractObject query = it.next();
                // Get sketch of query object
                Sketch querySketch = objectToSketchTranformator.transform(query);

                // Print query locator
                System.out.println("query=" + query.getLocatorURI());

                // Get distance to all sketches and print it as string
                for (int i = 0; i < sketches.size(); i++) {
                    LocalAbstractObject sketch = sketches.get(i);
                    // The separator goes before every entry except the first. With three sketches
                    // the line reads "d0: loc0, d1: loc1, d2: loc2", in stored order and not
                    // sorted by distance.
                    if(i != 0) {
                        System.out.print(", ");
                    }
                    System.out.print(querySketch.getDistance(sketch) + ": " + sketch.getLocatorURI());
                }
                System.out.println("");
                // The logger is not affected by the redirect, so per-query progress still reaches
                // the console handler.
                Logger.getLogger(EvaluateKNNOnSketches.class.getName()).log(Level.INFO, "Processed query {0}", query.getLocatorURI());
            }
            // Flushes buffered prints before try-with-resources closes the stream.
            out.flush();
        }
    }
}
