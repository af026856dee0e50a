/*
 * Builds a sketch-based search structure from a data file, stores it to disk and ends the process,
 * and also offers a path that restores such a stored structure and runs approximate k-NN queries
 * on it. main fills a Properties set that configures SketchAlgorithmWithRefinement.
 * createNewAlgorithmStoreExit then streams the data file named by the first program argument
 * through insertData in batches, saves the structure and exits. restoreAlgorithmAndEvaluateExample
 * expects a file written by storeToFile. createSketchObjectMapperAlgorithm builds and saves a
 * SketchObjectMapperAlgorithm in the same batched way.
 */
package main;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import velverix.algorithms.Algorithm;
import velverix.algorithms.AlgorithmMethodException;
import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorNeuralNetworkL2;
import velverix.objects.util.AbstractObjectList;
import velverix.objects.util.StreamGenericAbstractObjectIterator;
import velverix.operations.AnswerType;
import velverix.operations.Approximate;
import velverix.operations.data.BulkInsertOperation;
import velverix.operations.query.ApproxKNNQueryOperation;

import sf.algorithm.SketchAlgorithmWithRefinement;
import sf.algorithm.SketchObjectMapperAlgorithm;
import sf.objects.sketchcreator.ObjectToSketchTransformator;
import sf.objects.sketchcreator.impl.GenHyperplane;

public class KNNApproxEvaluation {
 
    public static final String storagePrefix = "c:\\Data\\2016\\2016_Unbalanced_sketches\\Decaf\\75_25\\";
    
    public static void main(String[] args) throws Throwable {
        
        int finalLength = 205;
        float desiredCorrelation = -0.333333333f;
        // Standard output is redirected before anything else runs, to a file whose name embeds the
        // desired correlation and sketch length, so a different file is written whenever either
        // value changes.
        System.setOut(new PrintStream(storagePrefix + "pivots\\PivotsCorrelatedTo"+desiredCorrelation+"_length_"+finalLength+"_pairs.csv"));
        
        String algStorePath = storagePrefix + "SketchAlg.alg";
        String mapDBStorageFile = storagePrefix + "mapDBStorage.db";
        String pivotFile = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\pivots-random-512.data";
        String sampleSetFile = "c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-100K.data.gz";
        String className = ObjectFloatVectorNeuralNetworkL2.class.getName();
        String csvFileWithPivotInfo = storagePrefix + "75_25_Pivots_512_oriented.csv";
        // A count of zero or below means no limit: insertData then keeps reading batches until the
        // iterator yields an empty one.
        int dataCount = -1;
        
        //Properties for creation
        Properties props = new Properties();
        props.put("objectToSketchTranformatorClass", GenHyperplane.class.getName());
        props.put("finalSketchSize", Integer.toString(finalLength));
        props.put("paralelization", "8");
        props.put("candidatesK", "20000");
        props.put("mapDBStorageFile", mapDBStorageFile);
        props.put("pivotFile", pivotFile);
        props.put("csvFileWithPivotInfo", csvFileWithPivotInfo);
        props.put("objectClass", className);
        props.put("uniquePivots", "false");
        props.put("sampleSetFile", sampleSetFile);
        props.put("bitCandidatesCountForCorrelation", "16384");
        props.put("desiredCorrelation", Float.toString(desiredCorrelation));
        props.put("useFullMapper", "true");
        
        // args[0] is the data file to index; running without an argument fails here with
        // ArrayIndexOutOfBoundsException.
        createNewAlgorithmStoreExit(props, dataCount, algStorePath, args[0]);
    }

    public static void createNewAlgorithmStoreExit(Properties props, int dataCount, String algStorePath, String dataFilePath) throws Throwable {
        SketchAlgorithmWithRefinement sketchAlgorithm = new SketchAlgorithmWithRefinement("SketchAlgorithm", props);
        insertData(Tools.getIterator(props.getProperty("objectClass"), dataFilePath), dataCount, sketchAlgorithm);
        // Storing must follow every insertion because the saved file captures the state at this
        // point; System.exit then ends the JVM, so this method never returns normally.
        sketchAlgorithm.storeToFile(algStorePath);
        sketchAlgorithm.finalize();
        System.exit(0);
    }
    
    public static void restoreAlgorithmAndEvaluateExample(Properties props, String algStorePath) throws Throwable {
        SketchAlgorithmWithRefinement sketchAlgorithm = (SketchAlgorithmWithRefinement) restoreAlgorithm(algStorePath);
        sketchAlgorithm.setOperationsThreadPool(Executors.newFixedThreadPool(32));
        
        AbstractObjectList<LocalAbstractObject> queries = Tools.getObjects(props.getProperty("objectClass"), storagePrefix + "profi-neuralnet-1000-query.data", 10);
        for (Iterator iterator = queries.iterator(); iterator.hasNext();) {
            LocalAbstractObject query = (LocalAbstractObject) iterator.next();
            ApproxKNNQueryOperation knn = new ApproxKNNQueryOperation(query, 1000, AnswerType.ORIGINAL_OBJECTS, 10, Approximate.LocalSearchType.ABS_OBJ_COUNT, -1);
            knn = sketchAlgorithm.executeOperation(knn);
            Tools.printAnswer(knn, System.out);
        }
        
        sketchAlgorithm.printAlgorithmInfo();
        sketchAlgorithm.finalize();
    }

    public static SketchObjectMapperAlgorithm createSketchObjectMapperAlgorithm(Iterator<LocalAbstractObject> data, long dataCount, LocalAbstractObject[] pivots, ObjectToSketchTransformator sketchCreator, String pathToSave) {
        try {
            // A negative dataCount becomes Long.MAX_VALUE, which makes batchCount so large that
            // the loop in practice ends only when the iterator runs dry and yields an empty batch.
            if (dataCount < 0) dataCount = Long.MAX_VALUE;
            SketchObjectMapperAlgorithm ret = new SketchObjectMapperAlgorithm(sketchCreator);
            // Example: dataCount 20000 gives ceil(3.2) = 4 batches, of 6250, 6250, 6250 and 1250
            // objects.
            long batchCount = (long) Math.ceil(dataCount / 6250.0);
            for (int i = 0; i < batchCount; i++) {
                System.gc();
                // The 6250L literal keeps the product in long arithmetic, and the min caps the
                // last batch at whatever remains of dataCount.
                AbstractObjectList batchData = new AbstractObjectList(data, (int) Math.min(6250, dataCount - i * 6250L));
                if (batchData.isEmpty()) {
                    break;
                }
                ret.executeOperation(new BulkInsertOperation(batchData));
            }
            ret.storeToFile(pathToSave);
            ret.finalize();
            return ret;
        } catch (Throwable ex) {
            Logger.getLogger(KNNApproxEvaluation.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
    
    public static Algorithm restoreAlgorithm(String path){
        try {
            return Algorithm.restoreFromFile(path);
        } catch (IOException | NullPointerException | ClassNotFoundException | ClassCastException ex) {
            Logger.getLogger(KNNApproxEvaluation.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
    }

    private static void insertData(StreamGenericAbstractObjectIterator<LocalAbstractObject> dataIt, int dataCount, SketchAlgorithmWithRefinement sketchAlgorithm) throws AlgorithmMethodException, NoSuchMethodException {
        int batchCount;
        // Example: dataCount 25000 gives ceil(2.5) = 3 batches of 10000, 10000 and 5000; a count
        // of zero or below leaves batchCount at Integer.MAX_VALUE, and each batch then asks for
        // 10000.
        if (dataCount > 0) {
            batchCount = (int) Math.ceil(dataCount / 10000.0);
        } else {
            batchCount = Integer.MAX_VALUE;
        }
        for (int i = 0; i < batchCount; i++) {
            AbstractObjectList batchList = new AbstractObjectList(dataIt, dataCount > 0 ? Math.min(10000, dataCount - i * 10000) : 10000);
            // An empty batch means the iterator is exhausted, which is the only way the unbounded
            // case stops.
            if (batchList.isEmpty()) {
                break;
            }
            System.gc();
            sketchAlgorithm.executeOperation(new BulkInsertOperation(batchList));
        }
    }
}
