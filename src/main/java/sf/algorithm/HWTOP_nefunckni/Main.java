/*
 * Builds a sketch index tree from a data file and saves it, then restores the saved tree and runs
 * a kNN query for each query sketch. It prints per-query distance-computation figures, the average
 * answer distance, timing counters and node-visit counts. Restoring RootNode re-installs the bit
 * orientations, permutations and sketch length into Node's static fields through its readObject.
 * The static counters here are written by RootNode and Node during searches.
 */
package sf.algorithm.HWTOP_nefunckni;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import main.tools.Tools;

import velverix.algorithms.Algorithm;
import velverix.algorithms.AlgorithmMethodException;
import velverix.buckets.CapacityFullException;
import velverix.objects.util.RankedAbstractObject;
import velverix.operations.data.BulkInsertOperation;
import velverix.operations.query.KNNQueryOperation;
import velverix.statistics.StatisticTimer;

import sf.objects.impl.Sketch;

public class Main {

    static Float sum = 0.0f;
    public static long t1 = 0;
    public static long t2 = 0;
    public static long t3 = 0;
    public static long t4 = 0;
    public static long t5 = 0;
    public static long t6 = 0;
    
    /**
     * Visit counts keyed by child key length: RootNode.knnSearch counts its cardinality children
     * under key 1, and Node.knnSearch counts under the length of the child key it descends into.
     */
    public static Map<Integer, Integer> numberOfVisitedNodes = new TreeMap<>();
    public static Map<Integer, Integer> numberOfCompletelyProcessedNodes = new TreeMap<>();
    
    static {
        // The searches read a key before incrementing it, so every key they use must already be
        // present here, or unboxing null fails.
        for (int i : new Integer[]{1,2,4,8,16}){
            numberOfVisitedNodes.put(i, 0);
            numberOfCompletelyProcessedNodes.put(i,0);
        }
    }
    
    public static void main(String[] args) throws AlgorithmMethodException, NoSuchMethodException, FileNotFoundException, CapacityFullException, InstantiationException, IOException, NullPointerException, ClassNotFoundException {
	
	int k = 1;
	String dataset = "75_25";
	int sketchLength = 256;
	
	List<Sketch> data = Tools.getObjects(Sketch.class.getName(), "c:\\Data\\2016\\2016_Unbalanced_sketches\\Decaf\\"+dataset+"\\sketches\\"+sketchLength+"b.data");
	List<Sketch> queries = Tools.getObjects(Sketch.class.getName(), "c:\\Data\\2016\\2016_Unbalanced_sketches\\Decaf\\"+dataset+"\\sketches\\oriented_for_HWT_per_partes_switched\\queries_"+sketchLength+"b.data");
	
	int levels=5;
	createAlg(data, sketchLength, levels);
	
	int counter = 0;
	RootNode rootNode = (RootNode)Algorithm.restoreFromFile("c:\\Data\\2017\\2017_11_Sketch_processing\\sketches\\decaf\\Saved_dist_comps_HWTOP\\HWTOP_"+levels+".alg");
	// Resetting the operation timer makes t5 cover only the queries below.
	rootNode.getOperationStatistics().getStatistics("OperationTime", StatisticTimer.class).reset();
	// t1 accumulates the time Node spends computing query keys for its children.
	t1=0;
	for (Sketch query : queries) {
	    KNNQueryOperation op = new KNNQueryOperation(query, k);
	    rootNode.executeOperation(op);
	    
	    Iterator<RankedAbstractObject> answer = op.getAnswer();
	    
	    //evaluate average range and store it to sum
	    while (answer.hasNext()) {
		RankedAbstractObject obj = answer.next();
	    }
	    sum = sum + op.getAnswerDistance();

	    // distCounts rises once per leaf distance computation in Node.knnSearch and is reset after
	    // each print, so each line reflects one query.
	    System.out.println(100.0f-((float)RootNode.distCounts)/10000f);
	    
	    RootNode.distCounts=0;
	    
	    counter++;
	}

	// With no queries, counter stays 0 and float division gives NaN.
	System.out.println("Average range: " + sum/counter);
	
	t5 = rootNode.getOperationStatistics().getStatistics("OperationTime", StatisticTimer.class).get();
	
	System.out.println("");
	System.out.println(t1);
	System.out.println(t2);
	System.out.println(t3);
	System.out.println(t4);
	System.out.println(t5);
	System.out.println(t6);
	System.out.println("");
	Tools.printMap(numberOfVisitedNodes);
	System.out.println("");
	Tools.printMap(numberOfCompletelyProcessedNodes);
	System.out.println("");
	
    }

    private static void createAlg(List<Sketch> data, int sketchLength, int levels) throws AlgorithmMethodException, NoSuchMethodException, NullPointerException, IOException {
	// The constructor learns per-level bit orientations and permutations from the same data before
	// any insertion.
	RootNode rootNode = new RootNode(data, levels, -1, sketchLength);
	BulkInsertOperation insert = new BulkInsertOperation(data);
	rootNode.executeOperation(insert);
	// main restores from this path, so the two paths must stay identical.
	rootNode.storeToFile("c:\\Data\\2017\\2017_11_Sketch_processing\\sketches\\decaf\\Saved_dist_comps_HWTOP\\HWTOP_"+levels+".alg");
	
	System.exit(0);
	
	
    }
}
