/*
 * Restores a stored sketch algorithm from the path in the first argument and runs a
 * get-all-objects operation on it. It saves the returned objects to the path in the second
 * argument, then ends the JVM.
 */
package main.tools.oldNotUsed;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.KNNApproxEvaluation;
import main.tools.Tools;

import velverix.objects.AbstractObject;
import velverix.operations.AnswerType;
import velverix.operations.query.GetAllObjectsQueryOperation;

import sf.algorithm.SketchAlgorithmWithRefinement;

/**
 * Class SketchFromAlgorithmToFile 
 */
public class SketchFromAlgorithmToFile {
    
    // +++++++++++++++++++++++++++++++++++
    // ++++++++++++ VARIABLES ++++++++++++
    // +++++++++++++++++++++++++++++++++++    
    /**
     * Storage path, where are the algorithms and other files.
     */
    public static final String storagePrefix = "c:\\Data\\2015_Doktorske\\Desc\\";

    // +++++++++++++++++++++++++++++++++++   
    // +++++++++++++++ METHODS +++++++++++++
    // +++++++++++++++++++++++++++++++++++  
    
    public static void main(String[] args) {
        // Too few arguments throw ArrayIndexOutOfBoundsException before the try block inside
        // storeSketchesFromAlgorithm is reached.
        storeSketchesFromAlgorithm(args[0], args[1]);
    }
    
    public static void storeSketchesFromAlgorithm(String algStorePath, String destPath)
    {
        try {
            // A stored algorithm of another type fails this cast with ClassCastException, and the
            // catch below handles it.
            SketchAlgorithmWithRefinement sketchAlgorithm = (SketchAlgorithmWithRefinement)KNNApproxEvaluation.restoreAlgorithm(algStorePath);
            sketchAlgorithm.printAlgorithmInfo();
            GetAllObjectsQueryOperation op = new GetAllObjectsQueryOperation(AnswerType.ORIGINAL_OBJECTS);
            // The executed operation is reassigned because the instance returned by
            // executeOperation is the one that holds the answer.
            op = sketchAlgorithm.executeOperation(op);
            Iterator<AbstractObject> it = op.getAnswer();
            Tools.save(it, destPath);
            // System.exit(0) runs only on success. On any Throwable the error is logged and the
            // method returns, so main ends without an explicit exit.
            sketchAlgorithm.finalize();
            System.exit(0);
        } catch (Throwable ex) {
            Logger.getLogger(SketchFromAlgorithmToFile.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
