/*
 * Groups bit positions into fixed-size blocks of strongly correlated bits and orients them so that
 * correlations inside each block become positive. Each block is seeded with the remaining pair
 * that has the largest absolute correlation. It is then filled one index at a time with the
 * remaining index whose summed correlation to the block's members so far has the largest
 * magnitude. Every flip is applied to bestFoundCorrelationMatrix at once, so later choices see the
 * new orientation. The returned BitSet lists the flipped bits, and newBitsPermutation records the
 * shuffled order.
 */
package sf.algorithm.myHWT;

import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import sf.objects.impl.Sketch;

public class OrientAndShuffleBitsForHWT extends OrientBitsForHWTSumOfCorrOverParts {
    /**
     * Position p of the shuffled order holds the original bit index placed there. It is filled
     * block by block by evaluateIndexesOfBitsToSwitch and stays all zeros until that method runs.
     */
    protected final int[] newBitsPermutation;
    
    public OrientAndShuffleBitsForHWT(float[][] correlationMatrix, int numberOfparts, int sketchLength) {
        super(correlationMatrix, numberOfparts, sketchLength);
        newBitsPermutation = new int[sketchLength];
    }

    public OrientAndShuffleBitsForHWT(List<Sketch> sketches, int numberOfparts, int sketchLength) {
        super(sketches, numberOfparts, sketchLength);
        newBitsPermutation = new int[sketchLength];
    }
    
    @Override
    public BitSet evaluateIndexesOfBitsToSwitch() {
        // This is integer division, so sketchLength 10 with 3 parts gives blocks of 3. The seed
        // pair copied below needs two slots, so a block size under 2 makes that copy throw.
        int blockSize = sketchLength / numberOfparts;
        SortedSet<Integer> indexesToProcess = new TreeSet();
        for(int i=0; i<sketchLength; i++) {
            indexesToProcess.add(i);
        }
        BitSet ret = new BitSet();
        int blockCounter = 0;
        while(!indexesToProcess.isEmpty()) {
            int[] indexesOfBitsForCurrBlock = new int[blockSize]; // -1 marks the first empty slot
            System.arraycopy(findMaxCorr(indexesToProcess), 0, indexesOfBitsForCurrBlock, 0, 2);
            // findMaxCorr reports a negatively correlated pair by negating the second index.
            // Flipping that bit makes the pair's correlation positive, and the index is then
            // restored to its absolute value. -Integer.MAX_VALUE is the no-partner marker and is
            // left alone.
            if(indexesOfBitsForCurrBlock[1] < 0 && indexesOfBitsForCurrBlock[1] != -Integer.MAX_VALUE) {
                setIndexToSwitch(indexesOfBitsForCurrBlock[1], ret);
                indexesOfBitsForCurrBlock[1] = Math.abs(indexesOfBitsForCurrBlock[1]);
            }
            indexesToProcess.remove(indexesOfBitsForCurrBlock[0]);
            indexesToProcess.remove(indexesOfBitsForCurrBlock[1]);
            for(int i=2; i<indexesOfBitsForCurrBlock.length; i++) {
                // Marking slot i as -1 stops the summing loop in findIndexWithMaxCorr there, so
                // only the members already chosen count. Without it, the default 0 in the slot
                // would be read as bit index 0.
                indexesOfBitsForCurrBlock[i] = -1;
                Object[] indexOfBitWithMaxCorr = findIndexWithMaxCorr(indexesOfBitsForCurrBlock, indexesToProcess);
                indexesOfBitsForCurrBlock[i] = (int)indexOfBitWithMaxCorr[0];
                if((boolean)indexOfBitWithMaxCorr[1]) {
                    setIndexToSwitch((int)indexOfBitWithMaxCorr[0], ret);
                }
            }
            // The last block may be cut short: with sketchLength 10 and blockSize 4, the third
            // block starts at 8 and copies min(4, 2) = 2 entries.
            int lengthToCopy = Math.min(indexesOfBitsForCurrBlock.length, sketchLength - blockCounter*blockSize);
            System.arraycopy(indexesOfBitsForCurrBlock, 0, newBitsPermutation, blockCounter*blockSize, lengthToCopy);
            blockCounter++;
        }
        return ret;
    }

    /**
     * Picks the remaining index whose correlations, summed over the block members so far, have the
     * largest magnitude. It reports whether that sum is negative so the caller flips the bit, and
     * removes the index from indexesToProcess itself. An empty set yields -1 and false.
     */
    private Object[] findIndexWithMaxCorr(final int[] indexesOfBitsForCurrBlock, final SortedSet<Integer> indexesToProcess) {
        Iterator<Integer> it = indexesToProcess.iterator();
        float maxSumCorrFound = -Float.MAX_VALUE;
        int idxToRet = -1;
        boolean flipBit = false;
        while(it.hasNext()) {
            int cand = it.next();
            float sumForCand = 0;
            for(int i=0; i<indexesOfBitsForCurrBlock.length && indexesOfBitsForCurrBlock[i] != -1; i++) {
                sumForCand += bestFoundCorrelationMatrix[cand][indexesOfBitsForCurrBlock[i]];
            }
            if(maxSumCorrFound < Math.abs(sumForCand)) {
                idxToRet = cand;
                maxSumCorrFound = Math.abs(sumForCand);
                flipBit = sumForCand < 0;
            }
        }
        indexesToProcess.remove(idxToRet);
        return new Object[]{idxToRet, flipBit};
    }
    
    public int[] getNewBitsPermutation() {
        return newBitsPermutation;
    }

    /**
     * Inverts newBitsPermutation: ret[i] is the position where original index i was placed, found
     * by a linear scan, so the cost is quadratic in sketch length. An index that never appears
     * leaves ret[i] at 0.
     */
    public int[] getOldBitsPermutation() {
        int[] ret = new int[newBitsPermutation.length];
        for(int i=0; i<newBitsPermutation.length; i++) {
            for(int pos=0; pos<newBitsPermutation.length; pos++) {
                if(newBitsPermutation[pos] == i) {
                    ret[i] = pos;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Scans every ordered pair of distinct remaining indexes for the largest absolute correlation.
     * Because maxCorr starts at -1 the first pair always qualifies, and the strict comparison
     * keeps the earliest pair on ties. A negative correlation is encoded by returning the second
     * index negated.
     */
    private int[] findMaxCorr(SortedSet<Integer> indexesToProcess) {
        if(indexesToProcess.size() == 1) {
            // -Integer.MAX_VALUE marks a missing partner bit
            return new int[]{indexesToProcess.first(), -Integer.MAX_VALUE};
        }
        float maxCorr = -1;
        int[] ret = new int[2];
        for(int i : indexesToProcess) {
            for(int j : indexesToProcess) {
                if(i != j && Math.abs(bestFoundCorrelationMatrix[i][j]) > maxCorr) {
                    maxCorr = Math.abs(bestFoundCorrelationMatrix[i][j]);
                    if(bestFoundCorrelationMatrix[i][j] < 0) {
                        ret[1] = -j;
                    } else {
                        ret[1] = j;
                    }
                    ret[0] = i;
                }
            }
        }
        return ret;
    }
    
    /**
     * Records the bit as flipped and negates its row and column in bestFoundCorrelationMatrix in
     * place, so every later sum sees the new orientation. When built from a matrix, that array is
     * the caller's own, so it changes too.
     */
    private void setIndexToSwitch(int i, BitSet bitset) {
        int abs = Math.abs(i);
        bitset.set(abs);
        bestFoundCorrelationMatrix = changeBitOrientation(abs, bestFoundCorrelationMatrix);
    }
}
