package sf.algorithm.HWTOP_nefunckni;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import velverix.algorithms.Algorithm;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.RankedAbstractObject;
import velverix.objects.util.RankedSortedCollection;
import velverix.operations.data.BulkInsertOperation;
import velverix.operations.query.KNNQueryOperation;

import sf.algorithm.myHWT.OrientAndShuffleBitsForHWT;
import sf.objects.impl.Sketch;

/**
 * Root of the tree. It groups sketches by cardinality after orienting them with the level-0 bits,
 * then hands them to Node subtrees that split further by block cardinalities.
 */
public class RootNode extends Algorithm implements Serializable {


    private static final long serialVersionUID = 159756321895L;
    
    /**
     * Every leaf distance computation increments this, and it is never cleared here, so callers
     * reset it per query.
     */
    public static Integer distCounts = 0; 
    
    /** Default maximal number of objects per leaf */
    public static final Integer IMPLICIT_MAX_NUMBER_OF_OBJECTS_PER_LEAF = 200;
        
    /** children of current node
     * key - cardinality of sketch
     * value - sub node for sketches with some particular cardinality, which name is induced in the key 
     * property: only sub nodes which are nonempty (they contain at least one object) are contained here */ 
    private final Map<Integer, Node> children;
    
    /** Bits to be oriented on sketches for levels to split at */
    private final BitSet[] bitsToOrientInTreeLevels;

    /** Permutation of bits to be applied on sketches for levels to split at */
    private final int[][] bitsPermutationsForTreeLevels;
    
    /** Size of sketches */
    private int sketchLength;
    
    
    public RootNode(List<Sketch> sampleOfSketches, int maxDepth, int maxNumberOfObjectsPerLeaf, int sketchLength) {
	super("HWT with oriented and permutated bits");

	// Level i splits into 2^i parts, so the deepest level splits into 2^(maxDepth-1), e.g. 16 for
	// 5 levels.
	Logger.getLogger(RootNode.class.getName()).log(Level.INFO, "Creating tree that splits sketches to {0} parts", Math.pow(2, maxDepth - 1));
	
	this.bitsToOrientInTreeLevels = new BitSet[maxDepth];
	this.bitsPermutationsForTreeLevels = new int[maxDepth][sketchLength];
	
	this.children = new HashMap<>();
	
	this.sketchLength = sketchLength;
	
	// This also sets Node's static tables, which must happen before any Node is created.
	learnOrientationAndPermutation(sampleOfSketches, maxDepth, sketchLength);
    }
    
    public RootNode(List<Sketch> sampleOfSketches, int maxDepth, int sketchLength){
	this(sampleOfSketches, maxDepth, IMPLICIT_MAX_NUMBER_OF_OBJECTS_PER_LEAF, sketchLength);
    }
    
    private void learnOrientationAndPermutation(List<Sketch> sampleOfSketches, int maxDepth, int sketchLength) {
	Logger.getLogger(RootNode.class.getName()).log(Level.INFO, "Starting learning the bit orientations and permutations");
	float[][] corrMatrix = Tools.evaluateCorrelationMatrix(sampleOfSketches);
	OrientAndShuffleBitsForHWT o;
	for (int i = 0; i<maxDepth; ++i){
	    // Each level gets its own copy of the correlation matrix. Level i splits into 2^i parts,
	    // so 5 levels give 1 to 16.
	    o = new OrientAndShuffleBitsForHWT(Tools.copyMatrix(corrMatrix), (int) Math.pow(2, i), sketchLength);
	    bitsToOrientInTreeLevels[i] = o.evaluateIndexesOfBitsToSwitch();
	    bitsPermutationsForTreeLevels[i] = o.getNewBitsPermutation();
	}

	//send created orientation and permutation to leaf nodes and set sketchLength
	Node.setBitsPermutationsForTreeLevels(bitsPermutationsForTreeLevels);
	Node.setBitsToOrientInTreeLevels(bitsToOrientInTreeLevels);
	Node.setSketchLength(sketchLength);
	Logger.getLogger(RootNode.class.getName()).log(Level.INFO, "Learning the bit orientations and permutations finished");
    }
    
    /**
     * Node's static tables are not part of the serialized state, so a restored tree republishes
     * them before any of its nodes are searched.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
        in.defaultReadObject();
        
        Node.setBitsPermutationsForTreeLevels(bitsPermutationsForTreeLevels);
	Node.setBitsToOrientInTreeLevels(bitsToOrientInTreeLevels);
	Node.setSketchLength(sketchLength);
    }

    

    /**
     * Insert sketches to the children chosen by the cardinality of the oriented sketch
     * @param op
     */
    public void insertSketches(BulkInsertOperation op) {
	Iterator<? extends LocalAbstractObject> it = op.getInsertedObjects().iterator(); //iterator over objects to be inserted to the structure
	int counter = 0;
	while (it.hasNext()) {
	    Sketch sketchOrig = (Sketch) it.next();	    
	    
	    // The root applies only the level-0 orientation, with no permutation.
	    Sketch modifiedSketch = Tools.orientSketch(sketchOrig, bitsToOrientInTreeLevels[0], null);
	    
	    System.out.println("\n"+sketchOrig.getLocatorURI());
	    int card = modifiedSketch.getCardinality();
	    if (!children.containsKey(card)) {
		children.put(card, new Node(1));
	    }
	    // The original sketch is passed down so each level applies its own orientation from
	    // scratch.
	    children.get(card).insertSketch(sketchOrig);
	    
	    ++counter;
	    // Progress is logged once per 100000 inserted objects.
	    if (counter%100000==0){
		Logger.getLogger(RootNode.class.getName()).log(Level.INFO, "Inserted {0} objects", counter);
	    }
	}
	op.endOperation();
    }
    
    /**
     * Obtains number of objects in leaf nodes. Note that the result from different
     * children of current node are added to the list in order of corresponding leaf nodes, therefore 
     * the result should be understandable also with respect of tree structure, note that the root node
     * dont have only one key (for cardinality of sketch, so the first n numbers are corresponding
     * to the first original key, next n corresponds to other original key and so on)
     *
     * @return list with the number of objects in each leaf
     */
    public List<Integer> getNumberOfObjectsInLeaves(){
	List<Integer> ret = new ArrayList<>();
	// children is a HashMap, so the order of the per-cardinality groups is not defined.
	for (Map.Entry<Integer, Node> child : children.entrySet()){
	    ret.addAll(child.getValue().getNumberOfObjectsInLeaves());
	}
	return ret;
    }
    
    /**
     * Obtains number of children of particular node on each level of the tree
     * Note that this is whole tree under current node, therefore its parent can be
     *  argued from the tree structure, except of level 0
     * @return map, where key stands for the level, value for the number of children
     */
    public Map<Integer, Integer> getTreeStructureDescription(){
	Map<Integer, Integer> ret = new TreeMap<>();
	// Level 1 counts the cardinality groups, and getStructure adds the deeper levels keyed by key
	// length.
	ret.put(1, children.size()); //the first level is keyed by the cardinality of the sketch only
	for (Map.Entry<Integer, Node> child : children.entrySet()){
	    child.getValue().getStructure(ret);
	}
	return ret;
    }
    
    /**
     * Obtain k nearest neighbours
     * @param op as the operation of knn search to be perfromed
     * @return operation with the needed (or perhaps less, if there not enough
     * objects to fill the request) number of nearest neighbours
     */
    public KNNQueryOperation knnSearch(KNNQueryOperation op) {
	Sketch queryOrig = (Sketch)op.getQueryObject();
	Sketch queryForNextLevel = Tools.orientSketch(queryOrig, bitsToOrientInTreeLevels[0], null);
	
	int cardQuery = queryForNextLevel.getCardinality();
	
	int k = op.getK();
	
	RankedSortedCollection answer = new RankedSortedCollection(k, k);
	
	// The distance starts unbounded so the first round always searches.
	Float answerDistance = Float.MAX_VALUE;
	
	Set<Integer> childrenToProcess = new HashSet<>(children.keySet());
	Node child;
	
	// Range grows by 1 per round. The search stops when range reaches the current answer distance
	// or every child is finished. E.g. a query of cardinality 10 at range 2 visits cardinalities 8
	// to 12.
	for (int range = 0; range < answerDistance && !childrenToProcess.isEmpty(); ++range){
	    // The lower end is clamped at 0.
	    int min = Math.max(0, cardQuery-range);
	    // Cardinalities from earlier rounds are visited again. An unfinished child is searched
	    // with the larger range and resumes from its cached sorted keys.
	    for (int childCard = min; childCard <= cardQuery+range; ++childCard) {
		if (range < answerDistance && min >= 0 && childrenToProcess.contains(childCard)){ //if the ball around query with radius of current answer can touch the child node
		    child = children.get(childCard);
		    
		    int v = Main.numberOfVisitedNodes.get(1);
		    Main.numberOfVisitedNodes.put(1,v+1);
		    float ansCand;
		    // range is passed as the lower-bound limit, so the child descends only into groups
		    // whose bound does not exceed it.
		    ansCand = child.knnSearch(queryOrig, queryForNextLevel, answer, op.getAnswerType(), answerDistance, range);

		    // A negative result means the child stopped early, and the current answer distance is
		    // kept.
		    if (ansCand >= 0){
			answerDistance = ansCand;
		    }
		    
		    // The map is empty only when the child finished every group. The child is then dropped
		    // for all later ranges.
		    if (child.childrenSortedForKnnQuery.isEmpty()){ //if current child don't contain any object which can touch 
			childrenToProcess.remove(childCard);	  // a query ball with radius of current answer, so it is not considered anymore 
								  //(not only for range of this query, but also for all subsequence)
			int t = Main.numberOfCompletelyProcessedNodes.get(1);
			Main.numberOfCompletelyProcessedNodes.put(1,t+1);
		    } 
		}
	    }
	}	
	Main.t4 -= System.currentTimeMillis();
	Iterator<RankedAbstractObject> it = answer.iterator();
	while (it.hasNext()) {
	    RankedAbstractObject obj = it.next();
	    op.addToAnswer(obj.getObject(), obj.getDistance(), null);
	}
	
	Main.t4 += System.currentTimeMillis();
	
	op.endOperation();
	return op;
    }
}
