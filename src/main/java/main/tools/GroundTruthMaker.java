/*
 * Builds k-NN ground truth for sketches. For each ".data" sketch file it indexes all sketches in a
 * parallel sequential scan. It then runs a k-NN query for every sketch in the query file of the
 * same name and prints each answer to a CSV named after the data file.
 */
package main.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.algorithms.Algorithm;
import velverix.algorithms.AlgorithmMethodException;
import velverix.algorithms.impl.ParallelSequentialScan;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.StreamGenericAbstractObjectIterator;
import velverix.operations.data.BulkInsertOperation;
import velverix.operations.query.KNNQueryOperation;

import sf.objects.impl.Sketch;

/**
 * Get ground truth under different distances
 */
public class GroundTruthMaker {

    public static void main(String[] args) throws AlgorithmMethodException, NoSuchMethodException, FileNotFoundException {
        String dataFolder = "c:\\Data\\2017\\2017_Separability\\Experiments\\SIFT\\Sketches\\";
        String queriesFolder = "c:\\Data\\2017\\2017_Separability\\Experiments\\SIFT\\Queries_sketches\\";
        // Only files ending in ".data" are processed. Each one needs a query file with the same
        // name in queriesFolder.
        File[] dataFiles = (new File(dataFolder)).listFiles((File dir, String name) -> name.endsWith(".data"));
        int k = 5000;

        for (File dataFile : dataFiles) {
            // The CSV name is the data file name without ".data". For example, "X.data" is written
            // as "X.csv" in the output folder.
            System.setOut(new PrintStream("c:\\Data\\2017\\2017_Separability\\Experiments\\Decaf\\" + dataFile.getName().replace(".data", "") + ".csv"));
            evaluate(dataFile.getAbsolutePath(), queriesFolder + dataFile.getName(), Sketch.class.getName(), k);
            System.out.close();
        }

    }

    private static void evaluate(String data, String queries, String className, int k) throws AlgorithmMethodException, NoSuchMethodException {
        // A new algorithm is built for each data file, so answers never mix objects from different
        // data files.
        Algorithm alg = new ParallelSequentialScan(5);

        BulkInsertOperation insert = new BulkInsertOperation(Tools.getIterator(className, data), -1);
        // All data must be inserted before the query loop. Otherwise the k-NN answers would cover
        // only part of the data.
        alg.executeOperation(insert);
        StreamGenericAbstractObjectIterator queriesIt = Tools.getIterator(className, queries);
        int i = 0;
        while (queriesIt.hasNext()) {
            LocalAbstractObject query = queriesIt.next();
            // With k = 5000, each query's answer lists up to 5000 nearest sketches.
            KNNQueryOperation knn = new KNNQueryOperation(query, k);
            knn = alg.executeOperation(knn);
            Tools.printAnswer(knn, System.out, false, true);

            i++;
        }
        try {
            // A failure during finalize is only logged. main still closes the output and goes on
            // to the next data file.
            alg.finalize();
        } catch (Throwable ex) {
            Logger.getLogger(GroundTruthMaker.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
