/*
 * Finds pivot pairs whose separating hyperplane splits the sample set in a chosen proportion and
 * prints them with their scores. main loads the random pivots and the sample set as objects of one
 * class. It keeps the pairs whose split falls between 0.23 and 0.27 and writes them to a CSV, with
 * errors redirected to a companion file. countPivotDistancesToHyperplane is a second analysis over
 * the same kind of input, and it reports only through the selector.
 */
package main.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorNeuralNetworkL2;
import velverix.objects.util.StreamGenericAbstractObjectIterator;

import sf.pivotAnalyzer.PivotSubsetSelector;

/**
 * Prints pivot pairs whose hyperplanes divide the sample set in proper proportions.
 */
public class PrintHyperplanePivotsWellDividingSpace{

    public static void main(String[] args){
        String className = ObjectFloatVectorNeuralNetworkL2.class.getName();
        String sampleSetFile = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-100K.data.gz";
        String pivotFile = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\pivots-random-512.data";
        // The same class name is used to parse both files, so pivots and samples must share one
        // object type.
        filterPivotsWellDividing("c:\\Data\\2016\\2016_Unbalanced_sketches\\Decaf\\75_25\\75_25_Pivots_512_oriented.csv",
                "c:\\Data\\2016\\2016_Unbalanced_sketches\\Decaf\\75_25\\75_25_Pivots_512_oriented.err",
                className, sampleSetFile, -1, pivotFile);
    }
    

    
    /**
     * If the file cannot be created, the failure is logged and System.err keeps its previous
     * target.
     */
    private static void setErr(String path) {
        try {
            System.setErr(new PrintStream(path));
        } catch (FileNotFoundException ex) {
            Logger.getLogger(PrintHyperplanePivotsWellDividingSpace.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * A null err keeps the current error stream, and a null output sends the result to standard
     * output.
     */
    private static void filterPivotsWellDividing(String output, String err, String className, String sampleSetFile, int sampleSetObjectCount, String pivotsFile) {
        if (err != null) {
            setErr(err);
        }
        Iterator<LocalAbstractObject> sampleSetIt = Tools.getObjects(className, sampleSetFile, sampleSetObjectCount).iterator();
        LocalAbstractObject[] pivots = Tools.getObjects(className, pivotsFile, -1).toArray(new LocalAbstractObject[0]);
        PivotSubsetSelector selector = new PivotSubsetSelector(pivots);
        // The map keys are pivot arrays, compared by identity since arrays do not override equals,
        // and each maps to a float the selector computes.
        Map<LocalAbstractObject[], Float> selectedPivots = selector.getPivotsWithProperHyperplaneDivision(0.23f, 0.27f, sampleSetIt);
        if (output != null) {
            Tools.print(selectedPivots, new File(output));
        } else {
            Tools.print(selectedPivots, System.out);
        }
    }

    private static void countPivotDistancesToHyperplane(String err, String className, String sampleSetFile, String pivotsFile) {
        setErr(err);
        // Both files are read as streams rather than loaded into memory.
        StreamGenericAbstractObjectIterator<LocalAbstractObject> sampleSetIt = Tools.getIterator(className, sampleSetFile);
        StreamGenericAbstractObjectIterator<LocalAbstractObject>  pivotsIt = Tools.getIterator(className, pivotsFile);
        PivotSubsetSelector selector = new PivotSubsetSelector(pivotsIt);
        selector.getPivotsDistancesFromHyperplane(sampleSetIt, pivotsIt);
    }

}
