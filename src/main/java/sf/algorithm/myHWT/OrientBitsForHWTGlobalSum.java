/*
 * Searches for a set of bits to flip that raises the sum of pairwise correlations above the
 * diagonal, using repeated greedy rounds. Each attempt flips a fixed number of bits, chosen by
 * their row sums, and keeps the result when the total sum improves. After enough failed attempts
 * the number flipped shrinks and the search restarts from the best matrix.
 * bestFoundCorrelationMatrix holds the best oriented copy found, and the returned BitSet lists the
 * flips that produce it.
 */
package sf.algorithm.myHWT;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import sf.objects.impl.Sketch;

public class OrientBitsForHWTGlobalSum extends OrientBitsForHWT {
    
    public OrientBitsForHWTGlobalSum(float[][] correlationMatrix) {
        super(correlationMatrix);
    }
    
    public OrientBitsForHWTGlobalSum(List<Sketch> sketches) {
        super(sketches);
    }
    
    @Override
    public BitSet evaluateIndexesOfBitsToSwitch() {
        float[] sumAndCount = evaluateMatrixSumAndCountOfNegative(bestFoundCorrelationMatrix);
        float greatestSum = sumAndCount[0];
        BitSet bestSwitches = new BitSet(), currSwitches = new BitSet();
        // Starts by flipping 90% of the bits, e.g. 0.9 of 20 bits is 18.
        int numberOfChanged = (int)(bestFoundCorrelationMatrix.length*0.9f);
        // The search works on a copy, so the matrix given to the constructor is not reoriented
        // here.
        float[][] currMatrix = Tools.copyMatrix(bestFoundCorrelationMatrix);
        while(numberOfChanged > 0) {
            Logger.getLogger(OrientBitsForHWTGlobalSum.class.getName()).log(Level.INFO, "\n\nTrying to swich {0} bits:", numberOfChanged);
            // Resetting the counter on improvement means a round ends only after length*50
            // consecutive attempts without a better sum. Attempts build on one another, because
            // currMatrix is not reset inside the round.
            for(int unsuccessfulAttempts = 0; unsuccessfulAttempts < currMatrix.length * 50; unsuccessfulAttempts++) {
                int[] idxs = evalIndexesWithLowestSumOfCorrs(numberOfChanged, currMatrix);
                for(int j=0; j<idxs.length; j++) {
                    Integer idx = idxs[j];
                    currMatrix = changeBitOrientation(idx, currMatrix);
                    // flip rather than set: a bit chosen twice returns to its original
                    // orientation, matching the double negation in the matrix.
                    currSwitches.flip(idx);
                }
                sumAndCount = evaluateMatrixSumAndCountOfNegative(currMatrix);
                if(sumAndCount[0] > greatestSum) {
                    unsuccessfulAttempts = 0;
                    greatestSum = sumAndCount[0];
                    bestSwitches = (BitSet) currSwitches.clone();
                    bestFoundCorrelationMatrix = Tools.copyMatrix(currMatrix);
                    Logger.getLogger(OrientBitsForHWTGlobalSum.class.getName()).log(Level.INFO, "Matrix sum: {0}, number of negative values: {1}",
                            new Object[]{sumAndCount[0], sumAndCount[1]});
                }
            }
            // Shrinks the count by about 5%, and by at least one, so it reaches 0 and the loop
            // ends; e.g. 18 becomes min(17, 17) = 17.
            numberOfChanged = Math.min(numberOfChanged-1, (int)(numberOfChanged*0.95f));
            currMatrix = Tools.copyMatrix(bestFoundCorrelationMatrix);
            currSwitches = (BitSet) bestSwitches.clone();
        }
        return bestSwitches;
    }

    /**
     * Sums each row of currMatrix, diagonal included, and orders the (index, sum) pairs with
     * Tools.MapByValueComparator. It returns the first numberOfIndexes indexes in that order.
     */
    private int[] evalIndexesWithLowestSumOfCorrs(int numberOfIndexes, float[][] currMatrix) {
        List<Map.Entry<Integer, Float>> sumsPerIndexes = new ArrayList();
        for(int i=0; i<currMatrix.length; i++) {
            float[] column = currMatrix[i];
            float sum = 0;
            for(int j=0; j<column.length; j++) {
                sum += column[j];
            }
            sumsPerIndexes.add(new AbstractMap.SimpleEntry(i, sum));
        }
        Collections.sort(sumsPerIndexes, new Tools.MapByValueComparator());
        int[] ret = new int[numberOfIndexes];
        Iterator<Map.Entry<Integer, Float>> it = sumsPerIndexes.iterator();
        for(int i=0; i<ret.length && it.hasNext(); i++) {
            Map.Entry<Integer, Float> next = it.next();
            ret[i] = next.getKey();
        }
        return ret;
    }
    
}
