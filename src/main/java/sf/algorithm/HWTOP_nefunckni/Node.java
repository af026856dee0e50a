package sf.algorithm.HWTOP_nefunckni;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import main.tools.Tools;

import velverix.objects.util.RankedSortedCollection;
import velverix.operations.AnswerType;

import sf.objects.impl.Sketch;

/**
 * A node of the tree below RootNode. A node is a leaf exactly when its depth equals the number of
 * configured levels. The level tables and sketch length are static, so every tree in the JVM
 * shares the values RootNode set last.
 */
public class Node implements Serializable{

    private static final long serialVersionUID = 159756321894L;
    
    /** Sketches stored in this leaf node (null for non-leaf nodes) */
    private final List<Sketch> sketches;
    
    /** Mapping from key of this node to the corresponding child */
    private final Map<int[], Node> children;
    
    /** Depth in the tree of current Node */
    private final int depth;
    
    private final int splittingInChildren; //the children of current node splits sketches into so many parts

    /** Permutation of bits to be applied on sketches for levels to split at. This is to be set from RootNode */
    private static int[][] bitsPermutationsForTreeLevels;

    /** Bits to be oriented on sketches for levels to split at. This is to be set from RootNode */
    private static BitSet[] bitsToOrientInTreeLevels;
    
    /** Size of sketches */
    private static int sketchLength;

    /**
     * Creates new instance of this node.
     * 
     * @param depth depth in the tree of current Node 
     */
    public Node(int depth) {
	this.depth = depth;
	// This is the number of blocks the child key splits a sketch into, e.g. depth 3 gives 8.
	this.splittingInChildren = (int) Math.pow(
		2, depth);
	// The static tables must be set before any node is built, or this throws NullPointerException.
	// With 5 levels, leaves sit at depth 5.
	if (depth == bitsPermutationsForTreeLevels.length) {
	    this.sketches = new ArrayList<>();
	    this.children = null;
	} else {
	    this.sketches = null;

	    // Hash maps compare int[] keys by identity. This comparator compares contents, so a
	    // freshly computed key finds the existing child.
	    this.children = new TreeMap<>(new Tools.IntArraySameLengthsComparator());
	}
    }

    /**
     * Sets static field with permutation of bits of sketches at particular
     * levels of the HWT trees<br/>
     * This should be set from RootNode to the leaf nodes.
     * @param aBitsPermutationsForTreeLevels
     */
    public static void setBitsPermutationsForTreeLevels(
	    int[][] aBitsPermutationsForTreeLevels) {
	bitsPermutationsForTreeLevels = aBitsPermutationsForTreeLevels;
    }

    /**
     * Sets static field with bits to orient in sketches of particular levels of the HWT trees<br/>
     * This should be set from RootNode to the leaf nodes.
     * @param aBitsToOrientInTreeLevels
     */
    public static void setBitsToOrientInTreeLevels(
	    BitSet[] aBitsToOrientInTreeLevels) {
	bitsToOrientInTreeLevels = aBitsToOrientInTreeLevels;
    }

    /**
     * Sets static field with the size of sketches on which is processed
     * @param aSketchLength
     */
    public static void setSketchLength(int aSketchLength) {
	sketchLength = aSketchLength;
    }

    /**
     * Insert sketch to current node. If current node is the leaf, then sketch is stored here.
     * Otherwise, this is proclaimed to corresponding child.
     */
    public void insertSketch(Sketch sketch) {
	if (sketches != null) {
	    // Leaves store sketches oriented with the last level (depth - 1). The parent applies the
	    // same transform to the query it passes as queryForThisLevel, so stored and query
	    // distances match.
	    Sketch modifiedSketch = Tools.orientSketch(sketch, bitsToOrientInTreeLevels[depth - 1], bitsPermutationsForTreeLevels[depth - 1]);
	    sketches.add(modifiedSketch);
	    return;
	} else {
	    Sketch modifiedSketch = Tools.orientSketch(sketch, bitsToOrientInTreeLevels[depth], bitsPermutationsForTreeLevels[depth]);


	    int[] childKey = modifiedSketch.getCardinalitiesInBlocks(splittingInChildren, sketchLength);
	    Tools.printArray(childKey, ",");
System.out.println("");
	    if (!children.containsKey(childKey)) {
		children.put(childKey, new Node(depth + 1));
	    }
	    // The original sketch goes down, so each level orients from the original rather than
	    // stacking transforms.
	    children.get(childKey).insertSketch(sketch);
	}
    }
    
    /**
     * Obtains number of objects in leaf nodes of the current node on which is called. Note that the result from different
     * leaf nodes are added to the list in order of corresponding leaf nodes, therefore the result should be understandable
     * also with respect of tree structure (in contrast of those of RootNode)
     * @return list with the number of objects in each leaf under current node
     */
    public List<Integer> getNumberOfObjectsInLeaves() {
	List<Integer> ret = new ArrayList<>();
	if (sketches != null) {
	    ret.add(sketches.size());
	    return ret;
	}
	// Children are kept in TreeMap order, so leaf counts follow key order.
	for (Map.Entry<int[], Node> child : children.entrySet()){
	    ret.addAll(child.getValue().getNumberOfObjectsInLeaves());
	}
	return ret;
    }
    
    /** Keys of children of current node grouped by their lower bound on distance to the current query.
     */
    protected SortedMap<Integer, List<int[]>> childrenSortedForKnnQuery = null;
    
    /**
     * This is the cache key for childrenSortedForKnnQuery. Repeated calls for the same query
     * resume with already finished children removed instead of re-sorting. A null URI forces a
     * re-sort on every call.
     */
    private String lastQueryUri = null;
    
    /**
     * Returns -1 when it stops at a lower bound above lowerBoundToSearch, so the caller keeps this
     * node for a later, larger range. Otherwise it returns the possibly tightened answer distance.
     * Leaves scan all their sketches.
     */
    public Float knnSearch(Sketch queryOrig, Sketch queryForThisLevel, RankedSortedCollection answer, AnswerType type, Float answerDistance, int lowerBoundToSearch) {
	if (sketches != null){
	    Main.t2 -= System.currentTimeMillis();
	    Iterator<Sketch> it = sketches.iterator();
	    while (it.hasNext()) {
		Sketch sketch = it.next();
		float distance = queryForThisLevel.getDistance(sketch);
		answer.add(type, sketch, distance, null);
		++RootNode.distCounts;
	    }
	    Main.t2 += System.currentTimeMillis();
	    return answer.isFull() ? answer.getLastDistance() : answerDistance;
	}
	Sketch querySketchForNextLevel = null;
	if (childrenSortedForKnnQuery == null || lastQueryUri == null || !lastQueryUri.equals(queryOrig.getLocatorURI())){ //if children not sorted
	    // On a cache hit this stays null until a child is actually descended into.
	    querySketchForNextLevel = Tools.orientSketch(queryOrig, bitsToOrientInTreeLevels[depth], bitsPermutationsForTreeLevels[depth]);
	    Main.t1 -= System.currentTimeMillis();
	    int[] queryKeyInNextLevel = querySketchForNextLevel.getCardinalitiesInBlocks(splittingInChildren, sketchLength);
	    Main.t1 += System.currentTimeMillis();
	    childrenSortedForKnnQuery = Tools.sortObjectKeys(children, queryKeyInNextLevel);
	    lastQueryUri=queryOrig.getLocatorURI();
	}
	Iterator<Integer> itOverLowerBounds = childrenSortedForKnnQuery.keySet().iterator();
	Set<Integer> lowerBoundsProcessed = new HashSet<>();
	while (itOverLowerBounds.hasNext()){
	    int lowerBound = itOverLowerBounds.next();
	    // Groups arrive in ascending order, so the first bound above the limit ends the scan.
	    if (lowerBound > lowerBoundToSearch){
		return -1f;
	    }
	    List<int[]> keys = childrenSortedForKnnQuery.get(lowerBound);
	    Set<int[]> keysToRemove = new HashSet<>();
	    int tmp=0;
	    if (keys != null){
		for(int[] key : keys){
		    tmp = key.length;
		    if (lowerBoundToSearch<answerDistance){
			float ansPartial;
			if (querySketchForNextLevel == null){
			    querySketchForNextLevel = Tools.orientSketch(queryOrig, bitsToOrientInTreeLevels[depth], bitsPermutationsForTreeLevels[depth]);
			}
			// Unboxing throws NullPointerException for a key length not seeded in Main.
			int v = Main.numberOfVisitedNodes.get(key.length);
			Main.numberOfVisitedNodes.put(key.length, v+1);
			ansPartial = children.get(key).knnSearch(queryOrig, querySketchForNextLevel, answer, type, answerDistance, lowerBoundToSearch);
			// A non-negative result means the child finished for this query. Its key is dropped so
			// later calls skip it.
			if (ansPartial >= 0){
			    answerDistance = ansPartial;
			    keysToRemove.add(key);
			    int t = Main.numberOfCompletelyProcessedNodes.get(tmp);
			    Main.numberOfCompletelyProcessedNodes.put(tmp, t+1);
			    
			}
		    }
		    // Nothing left in this group can beat an answer that is already within the bound.
		    if (lowerBoundToSearch >= answerDistance){
			break;
		    }
		}
		if (!keysToRemove.isEmpty()){
		    // Removal waits until after the loop to avoid ConcurrentModificationException. Arrays
		    // match by identity, which works because these are the list's own instances.
		    keys.removeAll(keysToRemove);
		}
		
		if (keys.isEmpty()){
		    lowerBoundsProcessed.add(lowerBound);
		}
	    }
	}
	//remove lower bounds that were processed
	for (Integer lowerBoundProcessed :lowerBoundsProcessed){
	    // Entries are deleted after iteration for the same reason. An emptied map tells RootNode
	    // this node is finished.
	    childrenSortedForKnnQuery.remove(lowerBoundProcessed);
	}
	return answerDistance;
    }
    
    /**
     * Adds the number of children of the nodes under current node to the map.
     * @param map -- key stands for the length of the children keys, value is a number of different keys at that length
     */
    public void getStructure(Map<Integer, Integer> map) {
	if (children != null){
	    // A non-leaf always has a child, since a node is created only to receive a sketch. All
	    // keys at one node share one length.
	    int length = children.keySet().iterator().next().length;
	    int count = 0;
	    if (map.containsKey(length)){
		count = map.get(length);
	    }
	    map.put(length, count + children.size());
	    for (Node child : children.values()){
		child.getStructure(map); //recursively get structure
	    }
	}
    }
}
