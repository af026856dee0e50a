/*
 * Measures, over a set of query vectors, the average sketch distance from each query's sketch to
 * its k-th nearest stored sketch. Stored sketches are read from a file and bulk-inserted into a
 * sequential scan. Each query vector is turned into a sketch by a GenHyperplane transformator
 * built from the pivot files, the scan is searched once with the largest k, and the distance at
 * each requested rank is summed. main prints one average per entry of ks.
 */
package main.tools;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.algorithms.AlgorithmMethodException;
import velverix.algorithms.impl.ParallelSequentialScan;
import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorL2;
import velverix.objects.util.AbstractObjectList;
import velverix.objects.util.RankedAbstractObject;
import velverix.operations.data.BulkInsertOperation;
import velverix.operations.query.KNNQueryOperation;

import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;
import sf.objects.sketchcreator.impl.GenHyperplane;

public class AverageHamDistToKNN {

    public static void main(String[] args) {
        //SET UP SOURCES
        int sketchSize = 256;
        String sketches = "c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\sketches_velverix\\Decaf20M\\50_50_"+sketchSize+"b.data"; // READ
        String pivots = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\pivots-random-2560.data"; // READ
        String pivotsCsv = "c:\\Data\\2017\\2017_11_Sketch_processing\\sketches\\decaf\\sketches\\50_50\\UncorrelatedPivots_"+sketchSize+"_pairs.data"; // READ
        String queries = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-1000-query.data";
        String clazz = ObjectFloatVectorL2.class.getName();
        
        // These are the ranks to report. The last entry is used as the query's k, so the array
        // must be ascending for every smaller rank to fall inside the answer.
        int[] ks = {1};
        
        try {
            float[] avgDist = evaluateAverageSketchDistanceToKNN(ks, sketches, sketchSize, pivots, pivotsCsv, queries, clazz);
            
            for (int i = 0; i < avgDist.length; i++) {
                int k = ks[i];
                float avg = avgDist[i];
                System.out.println("Sketches length: " + sketchSize + ", average distance to " + k + "NN neighbour: " + avg);
            }
        } catch (AlgorithmMethodException | NoSuchMethodException ex) {
            Logger.getLogger(AverageHamDistToKNN.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static float[] evaluateAverageSketchDistanceToKNN(int[] ks, String sketchesFile, int sketchSize, String pivotsFile, String pivotsCsv, String queries, String clazz) throws AlgorithmMethodException, NoSuchMethodException {
        // Query sketches are produced by this transformator from the given pivot files and
        // sketchSize, while stored sketches are read from the file as they are.
        ObjectToSketchTransformator trans = new GenHyperplane(pivotsFile, clazz, sketchSize, pivotsCsv, false);
        float[] retSum = new float[ks.length];
        int count = 0;
        Iterator<Sketch> sketches = Tools.getIterator(Sketch.class.getName(), sketchesFile);
        ParallelSequentialScan alg = createAlg(sketches);
        Iterator<LocalAbstractObject> itQueries = Tools.getIterator(clazz, queries);
        
        while (itQueries.hasNext()) {
            LocalAbstractObject query = itQueries.next();
            Sketch querySketch = trans.transform(query);
            KNNQueryOperation knn = new KNNQueryOperation(querySketch, ks[ks.length-1]);
            knn = alg.executeOperation(knn);
            // The answer is copied into a list so ranks can be read by index; get(k-1) throws if
            // fewer than k objects came back.
            List<RankedAbstractObject> answer = new AbstractObjectList(knn.getAnswer());
            for (int i = 0; i < ks.length; i++) {
                int k = ks[i];
                RankedAbstractObject rao = answer.get(k-1);
                float dist = rao.getDistance();
                retSum[i] = retSum[i] + dist;
            }
            count++;
        }
        
        // A failure while finalizing is only logged, so the averages are still returned.
        try {
            alg.finalize();
        } catch (Throwable ex) {
            Logger.getLogger(AverageHamDistToKNN.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        for (int i = 0; i < retSum.length; i++) {
            // If the query file is empty, count stays 0 and each average becomes NaN from 0f/0f.
            retSum[i] = retSum[i] / (float) count;
        }
        
        return retSum;
    }

    /**
     * Any insertion error is logged here and then rethrown to the caller unchanged.
     */
    private static ParallelSequentialScan createAlg(Iterator<Sketch> sketches) throws AlgorithmMethodException, NoSuchMethodException {
        try {
            ParallelSequentialScan ret = new ParallelSequentialScan(8);
            BulkInsertOperation insert = new BulkInsertOperation(sketches);
            ret.executeOperation(insert);
            return ret;
        } catch (AlgorithmMethodException | NoSuchMethodException ex) {
            Logger.getLogger(AverageHamDistToKNN.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }
    
}
