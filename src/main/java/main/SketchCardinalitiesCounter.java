/*
 * Restores a stored SketchAlgorithmWithRefinement from the path given as the first argument,
 * fetches all its sketches and prints a histogram of how many sketches have each cardinality. Any
 * failure is logged, and System.exit is then not reached.
 */
package main;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.algorithms.Algorithm;
import velverix.operations.AnswerType;
import velverix.operations.query.GetAllObjectsQueryOperation;

import sf.algorithm.SketchAlgorithmWithRefinement;
import sf.objects.impl.Sketch;

public class SketchCardinalitiesCounter {

    public static void main(String[] args) {
        try {
            SketchAlgorithmWithRefinement alg = (SketchAlgorithmWithRefinement) Algorithm.restoreFromFile(args[0]);
            GetAllObjectsQueryOperation allSketches = alg.getAllSketches(new GetAllObjectsQueryOperation(AnswerType.ORIGINAL_OBJECTS));
            Iterator it = allSketches.getAnswer();
            main.tools.Tools.printMap(evaluate(it));
            alg.finalize();
            System.exit(0);
        } catch (Throwable ex) {
            Logger.getLogger(SketchCardinalitiesCounter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Keys are cardinalities and values are counts. The TreeMap keeps keys in ascending order, and
     * an empty iterator yields an empty map.
     */
    public static SortedMap<Integer, Integer> evaluate(Iterator<Sketch> it) {
        SortedMap<Integer, Integer> ret = new TreeMap<>();
        while (it.hasNext()) {
            Sketch sketch = it.next();
            Integer cardinality = sketch.getCardinality();
            if (ret.containsKey(cardinality)) {
                Integer value = ret.get(cardinality);
                ret.put(cardinality, value + 1);
            } else {
                ret.put(cardinality, 1);
            }
        }
        return ret;
    }
    
}
