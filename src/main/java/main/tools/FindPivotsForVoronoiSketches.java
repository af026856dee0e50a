/*
 * Loads the pivot and data vectors once. It then runs PivotsForVoronoiSketchesSelector on them 17
 * times and prints the pivots from each run. Every run gets its own stdout and stderr files,
 * numbered by the loop index.
 */
package main.tools;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Map;

import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorL2;
import velverix.objects.util.AbstractObjectList;

import sf.pivotAnalyzer.PivotsForVoronoiSketchesSelector;

public class FindPivotsForVoronoiSketches {

    public static void main(String[] args) throws FileNotFoundException {
        String pivotsFile = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\pivots-random-512.data";
        String objFile = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-100K.data.gz";
        String clazz = ObjectFloatVectorL2.class.getName();

        AbstractObjectList pivots = Tools.getObjects(clazz, pivotsFile);
        AbstractObjectList objects = Tools.getObjects(clazz, objFile);

        // i runs from 1 to 17. It is used only to number the output files.
        for (int i = 1; i < 18; i++) {
            System.setOut(new PrintStream("c:\\Data\\2017\\2017_Voronoi_Sketches\\shuffle_pivots\\" + i + "_Pivots_100000obj_512p.txt"));
            System.setErr(new PrintStream("c:\\Data\\2017\\2017_Voronoi_Sketches\\shuffle_pivots\\" + i + "_Pivots_err_100000obj_512p.txt"));

            // Each run builds a new selector over the same loaded object and pivot lists.
            PivotsForVoronoiSketchesSelector selector = new PivotsForVoronoiSketchesSelector(objects, pivots);
            Map<String, LocalAbstractObject> analysedPivots = selector.analysePivots();

            PivotsForVoronoiSketchesSelector.printPivots(analysedPivots);
            // Both streams are closed so each run's files are complete before the next run
            // redirects stdout and stderr again.
            System.out.close();
            System.err.close();
        }
    }

}
