/*
 * Clusters bit positions into blocks of variable size. A block keeps growing while some remaining
 * index has correlations of one sign to every member. Each cluster is seeded with the most
 * strongly correlated remaining pair, oriented positive by flipping the partner if needed. It is
 * then extended with the candidate of largest absolute summed correlation, flipped when that sum
 * is negative. Cluster members are written consecutively into newBitsPermutation, and their counts
 * go into clusterSizes in the same order, so the two arrays together describe the blocks.
 */
package sf.algorithm.myHWT;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import sf.objects.impl.Sketch;

public class OrientAndShuffleBitsForHWTDynamicLength extends OrientAndShuffleBitsForHWT {
    /**
     * Holds the size of each cluster in the order built. Only the first clusterId entries are
     * filled and the rest stay 0; sketchLength entries suffice because no more clusters than bits
     * can form.
     */
    private final int[] clusterSizes;
    
    public OrientAndShuffleBitsForHWTDynamicLength(float[][] correlationMatrix, int sketchLength) {
        // Zero parts is passed because this class replaces the fixed-block evaluation; the
        // inherited fixed-size method would divide by zero with it.
        super(correlationMatrix, 0, sketchLength);
        clusterSizes = new int[sketchLength];
    }

    public OrientAndShuffleBitsForHWTDynamicLength(List<Sketch> sketches, int sketchLength) {
        super(sketches, 0, sketchLength);
        clusterSizes = new int[sketchLength];
    }
    
    @Override
    public BitSet evaluateIndexesOfBitsToSwitch() {
        int clusterId = 0;
        int totalSize = 0;
        SortedSet<Integer> indexesToProcess = new TreeSet();
        for(int i=0; i<sketchLength; i++) {
            indexesToProcess.add(i);
        }
        BitSet ret = new BitSet();
        while(!indexesToProcess.isEmpty()) {
            List<Integer> indexesOfBitsForCurrBlock = new ArrayList();
            int[] maxCorrIndexes = findMaxCorr(indexesToProcess);
            // A negative second index means the pair correlates negatively. Flipping that bit
            // makes the pair positive, and the no-partner marker is excluded.
            if(maxCorrIndexes[1] < 0 && maxCorrIndexes[1] != -Integer.MAX_VALUE) {
                setIndexToSwitch(maxCorrIndexes[1], ret);
                maxCorrIndexes[1] = Math.abs(maxCorrIndexes[1]);
            }
            indexesOfBitsForCurrBlock.add(maxCorrIndexes[0]);
            // With only one index left there is no partner, so that cluster has a single member.
            if(maxCorrIndexes[1] != -Integer.MAX_VALUE) {
                indexesOfBitsForCurrBlock.add(maxCorrIndexes[1]);
            }
            indexesToProcess.remove(maxCorrIndexes[0]);
            indexesToProcess.remove(maxCorrIndexes[1]);
            // Grows the cluster until findIndexWithMaxCorrAndSameSigns finds no remaining index
            // whose correlations to all members share one sign. Each accepted index may be flipped
            // so that its correlations become positive.
            while(true) {
                Object[] indexOfBitWithMaxCorr = findIndexWithMaxCorrAndSameSigns(indexesOfBitsForCurrBlock, indexesToProcess);
                if((int)indexOfBitWithMaxCorr[0] == -1) {
                    break;
                } else {
                    indexesOfBitsForCurrBlock.add((int)indexOfBitWithMaxCorr[0]);
                    if((boolean)indexOfBitWithMaxCorr[1]) {
                        setIndexToSwitch((int)indexOfBitWithMaxCorr[0], ret);
                    }
                }
            }
            clusterSizes[clusterId] = indexesOfBitsForCurrBlock.size();
            totalSize += clusterSizes[clusterId];
            clusterId++;
            // start is this cluster's offset in newBitsPermutation. For example, after clusters of
            // sizes 3 and 2, a new cluster of 4 gives totalSize 9 and start 5.
            int start = totalSize - indexesOfBitsForCurrBlock.size();
            for(int i=0; i<indexesOfBitsForCurrBlock.size(); i++) {
                int idx = indexesOfBitsForCurrBlock.get(i);
                if(idx != -Integer.MAX_VALUE) {
                    newBitsPermutation[start+i] = idx;
                }
            }
        }
        Logger.getLogger(OrientAndShuffleBitsForHWTDynamicLength.class.getName()).log(Level.INFO, 
                "Identified {0} clusters of bit positions having all pairwise correlations positive", clusterId);
        return ret;
    }
    
    public int[] getClusterSizes() {
        return clusterSizes;
    }

    /**
     * The sign is fixed by the candidate's correlation with the first member. A member with the
     * opposite sign rejects the candidate through the -Float.MAX_VALUE marker, while a zero
     * correlation matches either sign. Among accepted candidates the largest absolute sum wins. A
     * negative sum asks the caller to flip the bit, after which all its correlations with the
     * cluster are non-negative.
     */
    private Object[] findIndexWithMaxCorrAndSameSigns(List<Integer> indexesOfBitsForCurrBlock, final SortedSet<Integer> indexesToProcess) {
        Iterator<Integer> it = indexesToProcess.iterator();
        float maxSumCorrFound = -Float.MAX_VALUE;
        int idxToRet = -1;
        boolean flipBit = false;
        while(it.hasNext()) {
            int cand = it.next();
            float sumForCand = 0;
            boolean searchingPositive = bestFoundCorrelationMatrix[cand][indexesOfBitsForCurrBlock.get(0)] > 0;
            for(int i=0; i<indexesOfBitsForCurrBlock.size(); i++) {
                float corr = bestFoundCorrelationMatrix[cand][indexesOfBitsForCurrBlock.get(i)];
                //checking for inconsistency in signs
                if((searchingPositive && corr < 0) || (!searchingPositive && corr > 0)) {
                    sumForCand = -Float.MAX_VALUE;
                    break;
                }
                sumForCand += corr;
            }
            if(maxSumCorrFound < Math.abs(sumForCand) && sumForCand != -Float.MAX_VALUE) {
                idxToRet = cand;
                maxSumCorrFound = Math.abs(sumForCand);
                flipBit = sumForCand < 0;
            }
        }
        // -1 means no candidate fitted, which ends the caller's loop with the set untouched.
        if(idxToRet != -1) {
            indexesToProcess.remove(idxToRet);
        }
        return new Object[]{idxToRet, flipBit};
    }

    @Override
    public int[] getNewBitsPermutation() {
        return newBitsPermutation;
    }

    @Override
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
     * A private copy of the pair search, needed because the parent's version is private. It
     * follows the same tie and sign-encoding rules.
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
     * Private for the same reason: flips the bit in the shared matrix and records it in the
     * BitSet.
     */
    private void setIndexToSwitch(int i, BitSet bitset) {
        int abs = Math.abs(i);
        bitset.set(abs);
        bestFoundCorrelationMatrix = changeBitOrientation(abs, bestFoundCorrelationMatrix);
    }
}
