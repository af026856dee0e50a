/*
 * Indexes binary sketches in a tree where each level sees its own transformed copy of every
 * sketch, and answers k-nearest-neighbour queries over that tree. The constructor learns one set
 * of bits to flip and one bit permutation per level from a correlation matrix of a sample. Every
 * inserted sketch or query is then turned into one transformed sketch per level before it reaches
 * the root Node. Search runs best-first inside Node, and a fresh random locator per query makes
 * each inner node re-sort its children once for that query.
 */
package sf.algorithm.HWTOP;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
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

public class HWTOPAlgorithm extends Algorithm implements Serializable {

    private static final long serialVersionUID = 159756321895L;

  /**
   * Counts distance computations made in leaves. It is static and is not reset in this class, so
   * callers zero it between queries, as Main does after each one.
   */
  public static Integer distCounts = 0;
    
  /**
   * Indexed by tree level: entry i holds the bits to flip and the permutation learned for 2^i
   * blocks, and level 0's permutation is null.
   */
  private final BitSet[] bitsToOrientInTreeLevels;
  private final int[][] bitsPermutationsForTreeLevels;
  private final Node root;
  private final int sketchLength;

  /**
   * maxDepth is both the number of levels and the number of transformed sketches per object, so
   * the leaf level splits sketches into 2^(maxDepth-1) blocks, the count logged below. Learning
   * must finish before any insert or search, because both read the per-level arrays.
   */
  public HWTOPAlgorithm(List<Sketch> sampleOfSketches, int maxDepth, int sketchLength) {
    super("HWT with oriented and permutated bits");
    Logger.getLogger(HWTOPAlgorithm.class.getName()).log(Level.INFO, "Creating tree that splits sketches to {0} parts", Math.pow(2, maxDepth - 1));
    bitsToOrientInTreeLevels = new BitSet[maxDepth];
    bitsPermutationsForTreeLevels = new int[maxDepth][sketchLength];
    this.sketchLength = sketchLength;
    // create tree and set swithed bits
    root = new Node(0, maxDepth, null);

    learnOrientationAndPermutation(sampleOfSketches, maxDepth, sketchLength);
  }

  private void learnOrientationAndPermutation(List<Sketch> sampleOfSketches, int maxDepth, int sketchLength) {
    Logger.getLogger(HWTOPAlgorithm.class.getName()).log(Level.INFO, "Starting learning the bit orientations and permutations");
    float[][] corrMatrix = Tools.evaluateCorrelationMatrix(sampleOfSketches);
    for (int i = 0; i < maxDepth; i++) {
      // create swithed bits for the current tree lavel
      OrientAndShuffleBitsForHWT o = new OrientAndShuffleBitsForHWT(Tools.copyMatrix(corrMatrix), (int) Math.pow(2, i), sketchLength);
      bitsToOrientInTreeLevels[i] = o.evaluateIndexesOfBitsToSwitch();
      // Level 0 keeps no permutation, so orientSketch receives null for it.
      if (i != 0) {
        bitsPermutationsForTreeLevels[i] = o.getOldBitsPermutation();
      } else {
        bitsPermutationsForTreeLevels[i] = null;
      }
    }
    Logger.getLogger(HWTOPAlgorithm.class.getName()).log(Level.INFO, "Learning the bit orientations and permutations finished");
  }

  /**
   * Every inserted object must be a Sketch. Each one passes through all the per-level transforms
   * before it is filed under the root, and progress is logged every 100000 insertions.
   */
  public void insertSketches(BulkInsertOperation op) {
    Iterator<? extends LocalAbstractObject> it = op.getInsertedObjects().iterator();
    int counter = 0;
    while (it.hasNext()) {
      Sketch sketchOrig = (Sketch) it.next();
      Sketch[] sketchesPerLevels = getSketchPerLevels(sketchOrig);
      root.insertSketch(sketchesPerLevels, sketchLength);
      ++counter;
      if (counter % 100000 == 0) {
        Logger.getLogger(HWTOPAlgorithm.class.getName()).log(Level.INFO, "Inserted {0} objects", counter);
      }
    }
    op.endOperation();
  }

  public List<Integer> getNumberOfObjectsInLeaves() {
    return root.getNumberOfObjectsInLeaves();
  }

  public Map<Integer, Integer> getTreeStructureDescription() {
    Map<Integer, Integer> ret = new TreeMap<>();
    root.getStructure(ret);
    return ret;
  }

  public KNNQueryOperation knnSearch(KNNQueryOperation op) {
    Sketch queryOrig = (Sketch) op.getQueryObject();
    // A new random locator marks a new query, which makes every inner node recompute its
    // children's lower bounds on its first visit.
    String locatorURI = UUID.randomUUID().toString();
    Sketch[] queriesPerLevels = getSketchPerLevels(queryOrig);
    int k = op.getK();
    // Keeps at most k objects, ranked by distance.
    RankedSortedCollection answer = new RankedSortedCollection(k, k);
    // The starting distance sketchLength + 1 is also the bound a searched leaf gives itself, so a
    // visited leaf fails the parent loop's strict test while the answer is not yet full. The
    // starting range sketchLength admits children with bounds up to that value.
    float currAnswer = sketchLength + 1;
    int currRange = sketchLength;
    root.knnSearch(locatorURI, queriesPerLevels, sketchLength, answer, op.getAnswerType(), currAnswer, currRange);
    
    // Copies the ranked candidates into the operation in distance order.
    Iterator<RankedAbstractObject> it = answer.iterator();
    while (it.hasNext()) {
      RankedAbstractObject obj = it.next();
      op.addToAnswer(obj.getObject(), obj.getDistance(), null);
    }
    op.endOperation();
    return op;
  }

  /**
   * Builds one transformed sketch per level from the original, using that level's flipped bits and
   * permutation. The time this takes is added to Main.t6 in milliseconds.
   */
  private Sketch[] getSketchPerLevels(Sketch sketch) {
    Sketch[] ret = new Sketch[bitsToOrientInTreeLevels.length];
    Main.t6 -= System.currentTimeMillis();
    for (int i = 0; i < ret.length; i++) {
      ret[i] = Tools.orientSketch(sketch, bitsToOrientInTreeLevels[i], bitsPermutationsForTreeLevels[i]);
    }
    Main.t6 += System.currentTimeMillis();
    return ret;
  }
}
