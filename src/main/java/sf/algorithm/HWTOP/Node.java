/*
 * One node of the sketch tree: inner nodes hold children keyed by per-block bit counts of the
 * level sketch, and leaves hold the final-level sketches. Insertion walks down from the root; at
 * each inner node it computes the child key for the next level and creates that child if no equal
 * key exists. Search is best-first: on its first visit for a query, an inner node gives each child
 * a lower bound, the L1 distance between the query key and the child key, and re-sorts its
 * children. It then keeps descending into the child with the smallest bound while that bound is
 * below the current k-th distance. The mutable lowerBoundOnSketchesInSubstree is both the search
 * bound and the TreeSet ordering key, so a child must leave the set before that value changes.
 */
package sf.algorithm.HWTOP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import velverix.objects.util.RankedSortedCollection;
import velverix.operations.AnswerType;

import sf.objects.impl.Sketch;

public class Node implements Serializable, Comparable<Node> {

    private static final long serialVersionUID = 159756320894L;
    /**
     * counter used to assign unique ids to nodes
     */
    private static int nodeCounter = 0;
    /**
     * id of node
     */
    private final int id;
    /**
     * not null for leaves (for non-leaves this contains null)
     */
    private final List<Sketch> sketches;
    /**
     * null for leaves
     *
     * Children are ordered according to lowerBoundOnSketchesInSubstree values!
     */
    private TreeSet<Node> children;
    /**
     * depth on which is the node positioned
     */
    private final int depth;
    /**
     * the number of children of non-leave nodes
     */
    private final int splittingInChildren;
    /**
     * result of splitting the sketches in the parent node
     */
    final int[] nodeAssignment;

    /**
     * the lowerBoundOnSketchesInSubstree of this node from the actual query
     * object
     */
    int lowerBoundOnSketchesInSubstree;

    /**
     * Locator of the last query that re-sorted the children. A second visit during the same query
     * skips re-sorting, so the bounds already updated by searched children are kept.
     */
    private String lastQueryUri = null;

    /**
     * Creates a new instance of Node (a leaf if depth equals maxDepth)
     */
    public Node(int depth, int maxDepth, int[] nodeAssignment) {
        // The root has a null key and one block, and a node whose key has n entries splits its
        // children into 2n blocks. For example, the root splits by 1 and its children, with
        // one-entry keys, split by 2.
        this.depth = depth;
        this.nodeAssignment = nodeAssignment;
        if (nodeAssignment == null) {
            this.splittingInChildren = 1;
        } else {
            this.splittingInChildren = nodeAssignment.length * 2;
        }

        // Integer.MAX_VALUE marks an unset bound; compareTo then orders nodes by key, which
        // insertion lookups rely on.
        lowerBoundOnSketchesInSubstree = Integer.MAX_VALUE;
        // Leaves sit at depth maxDepth, so they store and compare the level sketch at index depth
        // - 1, the last one.
        if (depth == maxDepth) {
            this.sketches = new ArrayList<>();
            children = null;
        } else {
            this.sketches = null;
            children = new TreeSet<>();
        }
        this.id = nodeCounter;
        ++nodeCounter;
    }

    public void insertSketch(Sketch[] sketchesPerLevels, int sketchLength) {
        if (sketches != null) {
            // this is leave
            sketches.add(sketchesPerLevels[depth - 1]);
        } else {
            // The child key is this node's level sketch counted in splittingInChildren blocks.
            int[] childKey = sketchesPerLevels[depth].getCardinalitiesInBlocks(splittingInChildren, sketchLength);
            // The probe node has an unset bound, so the TreeSet compares it by key. If an equal
            // child exists, floor returns that existing child and the probe is dropped.
            Node nodeForSketch = new Node(depth + 1, sketchesPerLevels.length, childKey);
            if (children.contains(nodeForSketch)) {
                nodeForSketch = children.floor(nodeForSketch);
            } else {
                children.add(nodeForSketch);
            }
            nodeForSketch.insertSketch(sketchesPerLevels, sketchLength);
        }
    }

    /**
     * Gathers leaf sizes depth-first, in the iteration order of each children set.
     */
    public List<Integer> getNumberOfObjectsInLeaves() {
        List<Integer> ret = new ArrayList<>();
        if (sketches != null) {
            ret.add(sketches.size());
        } else {
            Iterator<Node> it = children.iterator();
            while (it.hasNext()) {
                ret.addAll(it.next().getNumberOfObjectsInLeaves());
            }
        }
        return ret;

    }

    /**
     *
     * @param queries - the sketches per levels from the same object - the first
     * is from the first level and the one before the last one is needed here
     */
    public float knnSearch(String queryLocator, Sketch[] queries, int sketchLength, RankedSortedCollection answer, AnswerType answerType, float answerDistance, int lowerBoundToSearch) {
        if (sketches != null) {
            // we are in leave
            Main.t2 -= System.currentTimeMillis();
            for (Iterator<Sketch> it = sketches.iterator(); it.hasNext();) {
                Sketch sketch = it.next();
                // Uses the last-level query sketch, matching what insertSketch stored in leaves.
                float distance = queries[depth - 1].getDistance(sketch);
                answer.add(answerType, sketch, distance, null);
                HWTOPAlgorithm.distCounts++;
            }
            Main.t2 += System.currentTimeMillis();
            // After a scan, the bound sketchLength + 1 equals the starting answer distance
            // HWTOPAlgorithm passes, so the parent's strict test does not pick this leaf again. It
            // also sorts the leaf behind its siblings when the parent re-adds it.
            this.lowerBoundOnSketchesInSubstree = sketchLength + 1;
            // Returns the k-th distance once k objects are collected, and otherwise the distance
            // passed in.
            return answer.isFull() ? answer.getLastDistance() : answerDistance;
        } else {
            Sketch querySketchForNextLevel = queries[depth];

            // Bounds are recomputed only on the first visit for each query locator.
            if(lastQueryUri == null || !lastQueryUri.equals(queryLocator)){
              adjustChildren(querySketchForNextLevel, sketchLength);
              lastQueryUri = queryLocator;
            }
            
            // the actual node is non-leave node - we have to go deeper
            Main.t4 -= System.currentTimeMillis();
            // This node's own bound becomes its best child's bound. The parent reads it after this
            // call returns, to reposition this node among its siblings.
            lowerBoundOnSketchesInSubstree = this.children.first().lowerBoundOnSketchesInSubstree;
            Main.t4 += System.currentTimeMillis();
            // For example, with child bounds 2, 5 and 9 and answerDistance 6, the loop visits the
            // bound-2 child, then the bound-5 child if the answer still allows it, and stops at 9.
            while (lowerBoundOnSketchesInSubstree < answerDistance && lowerBoundOnSketchesInSubstree <= lowerBoundToSearch) {
              
              Main.t4 -= System.currentTimeMillis();
                Node nodeToProcess = this.children.first();
                // The child is removed before recursion and re-added after it, because the
                // recursion changes its bound, which is the key the TreeSet sorts by.
                this.children.remove(nodeToProcess);
                Main.t4 += System.currentTimeMillis();
                answerDistance = nodeToProcess.knnSearch(queryLocator, queries, sketchLength, answer, answerType, answerDistance, lowerBoundToSearch);
                // The range narrows to the current k-th distance truncated to int, e.g. 7.6 gives
                // 7.
                lowerBoundToSearch = (int) answerDistance;
                Main.t4 -= System.currentTimeMillis();
                this.children.add(nodeToProcess);
                lowerBoundOnSketchesInSubstree = this.children.first().lowerBoundOnSketchesInSubstree;
                Main.t4 += System.currentTimeMillis();
            }
            return answerDistance;
        }
    }

    /**
     * Adds, under each splittingInChildren value, the number of children held by nodes with that
     * value; for example, a root with 3 children adds 3 under key 1.
     */
    public void getStructure(Map<Integer, Integer> map) {
        if (children != null) {
            int count = 0;
            if (map.containsKey(splittingInChildren)) {
                count = map.get(splittingInChildren);
            }
            map.put(splittingInChildren, count + children.size());
            for (Node child : children) {
                child.getStructure(map);
            }
        }

    }

    /**
     * Hash and equality use only the key, which matches compareTo when a bound is unset.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(this.nodeAssignment);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        final Node other = (Node) obj;

        return Arrays.equals(this.nodeAssignment, other.nodeAssignment);
    }

    /**
     * computes distances to the children of this node and adjust lower bounds
     * in children
     *
     * @param querySketchForNextLevel
     */
    private void adjustChildren(Sketch querySketchForNextLevel, int sketchLength) {
           Main.t1 -= System.currentTimeMillis();
          // For example, a query key [3,5] against a child key [4,2] gives the bound |3-4| + |5-2|
          // = 4.
          int[] queryKeyInNextLevel = querySketchForNextLevel.getCardinalitiesInBlocks(splittingInChildren, sketchLength);
          Main.t1 += System.currentTimeMillis();

          Main.t3 -= System.currentTimeMillis();
         
          TreeSet<Node> newSortedChildren;
          // A new set is filled instead of updating in place, because changing the bounds of
          // elements already in a TreeSet would break its ordering.
          newSortedChildren = new TreeSet<>();
        for (Node child : children) {
          int newLowerBound = 0;
          for (int i = 0; i < queryKeyInNextLevel.length; i++) {
            newLowerBound += Math.abs(queryKeyInNextLevel[i] - child.nodeAssignment[i]);
          }
          child.lowerBoundOnSketchesInSubstree = newLowerBound;
          newSortedChildren.add(child);
        }
         children = newSortedChildren;
          Main.t3 += System.currentTimeMillis();

    }

    @Override
    /**
     * Compares by lower bounds (then by id) when both are set, otherwise uses
     * Integer.compare(this.nodeAssignment[i],o.nodeAssignment[i])
     */
    public int compareTo(Node o) {
        // When either bound is unset, keys are compared lexicographically over this node's key
        // length, so nodes with equal keys compare as equal.
        if (this.lowerBoundOnSketchesInSubstree == Integer.MAX_VALUE || o.lowerBoundOnSketchesInSubstree == Integer.MAX_VALUE) {
            for (int i = 0; i < this.nodeAssignment.length; i++) {
                int ret = Integer.compare(this.nodeAssignment[i], o.nodeAssignment[i]);
                if (ret != 0) {
                    return ret;
                }
            }
            return 0;
        } else {
            if (this.lowerBoundOnSketchesInSubstree != o.lowerBoundOnSketchesInSubstree) {
                return this.lowerBoundOnSketchesInSubstree < o.lowerBoundOnSketchesInSubstree ? -1 : 1;
            } else {
                // Equal bounds fall back to id, so distinct children with the same bound stay
                // separate in the TreeSet.
                return this.id < o.id ? -1 : this.id == o.id ? 0 : 1;
            }
        }
    }
}
