/*
 * Runs every query vector of a query file against a sequential scan over a whole data set and
 * writes each answer to one output file, producing reference neighbour lists. The data list is
 * bulk-inserted once, and then queries are streamed and answered one at a time, so the scan must
 * be filled before the loop starts.
 */
package main;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

import main.tools.Tools;

import velverix.algorithms.AlgorithmMethodException;
import velverix.algorithms.impl.ParallelSequentialScan;
import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorL2;
import velverix.operations.data.BulkInsertOperation;
import velverix.operations.query.KNNQueryOperation;

public class EvaluateKNNQueries {

    public static void main(String[] args) throws AlgorithmMethodException, NoSuchMethodException, FileNotFoundException {
        String queryPath = "c:\\Data\\2017\\2017_Separability\\Experiments\\SIFT\\data\\queryset-sift-1000.data";
        String dataPath = "c:\\Data\\2017\\2017_Separability\\Experiments\\SIFT\\data\\sift-1M.data";
        PrintStream ps = new PrintStream("c:\\Data\\2017\\2017_Separability\\Experiments\\SIFT\\data\\ground-truth-1000000_my.txt");
        // Both standard streams point at the same file, so any log or error output during the run
        // is interleaved with the printed answers.
        System.setOut(ps);
        System.setErr(ps);
        
        String className = ObjectFloatVectorL2.class.getName();
        List<LocalAbstractObject> data = Tools.getObjects(className, dataPath);
        
        ParallelSequentialScan alg = new ParallelSequentialScan(8);
        BulkInsertOperation insert = new BulkInsertOperation(data);
        alg.executeOperation(insert);
        
        Iterator<LocalAbstractObject> queries = Tools.getIterator(className, queryPath);
        while (queries.hasNext()) {
            LocalAbstractObject query = queries.next();
            KNNQueryOperation knn = new KNNQueryOperation(query, 100);
            knn = alg.executeOperation(knn);
            Tools.printAnswer(knn, System.out, false, true);
        }
    }
}
