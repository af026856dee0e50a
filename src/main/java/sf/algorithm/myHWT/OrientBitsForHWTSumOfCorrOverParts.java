/*
 * Splits the bits into consecutive blocks of sketchLength / numberOfparts. Inside each block
 * separately it tries every subset of bits to flip, looking for the one with the greatest sum of
 * within-block correlations. Correlations between blocks are ignored, and
 * bestFoundCorrelationMatrix is only read, never reoriented. The indexes found for each block are
 * shifted by the block start and merged into one BitSet.
 */
package sf.algorithm.myHWT;

import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import sf.objects.impl.Sketch;

public class OrientBitsForHWTSumOfCorrOverParts extends OrientBitsForHWT {
    protected final int numberOfparts;
    protected final int sketchLength;
    
    public OrientBitsForHWTSumOfCorrOverParts(float[][] correlationMatrix, int numberOfparts, int sketchLength) {
        super(correlationMatrix);
        this.numberOfparts = numberOfparts;
        this.sketchLength = sketchLength;
    }

    public OrientBitsForHWTSumOfCorrOverParts(List<Sketch> sketches, int numberOfparts, int sketchLength) {
        super(sketches);
        this.numberOfparts = numberOfparts;
        this.sketchLength = sketchLength;
    }
    
    @Override
    public BitSet evaluateIndexesOfBitsToSwitch() {
        BitSet ret = new BitSet();
        // numberOfparts of 0 would divide by zero here. With 64 bits and 4 parts, blocks start at
        // 0, 16, 32 and 48.
        int blockSize = sketchLength / numberOfparts;
        for(int blockStart=0; blockStart<sketchLength; blockStart += blockSize) {
            // A last block that runs past the matrix is padded with zeros, which add nothing to
            // any sum.
            float[][] currSubmatrix = new float[blockSize][blockSize];
            for(int i=0; i<blockSize; i++) {
                int column = blockStart + i;
                if(column >= bestFoundCorrelationMatrix.length) {
                    break;
                }
                for(int j=0; j<blockSize; j++) {
                    int row = blockStart + j;
                    if(row >= bestFoundCorrelationMatrix.length) {
                        break;
                    }
                    currSubmatrix[i][j] = bestFoundCorrelationMatrix[row][column];
                }
            }
            Set<Integer> indexesOnSubmatrix = evaluateIndexesOfBitsToSwitchBruteForce(currSubmatrix);
            for(Integer i : indexesOnSubmatrix) {
                ret.set(i + blockStart);
            }
        }
        return ret;
    }

    private Set<Integer> evaluateIndexesOfBitsToSwitchBruteForce(float[][] matrix) {
        float[] sumAndCount = evaluateMatrixSumAndCountOfNegative(matrix);
        float greatestSum = sumAndCount[0];
        Logger.getLogger(OrientBitsForHWTGlobalSum.class.getName()).log(Level.INFO, "Matrix sum: {0}, number of negative values: {1}",
                new Object[]{sumAndCount[0], sumAndCount[1]});
        Set<Integer> ret = new HashSet();
        // Enumerates all 2^n subsets as bit masks of poss, so the cost grows exponentially with
        // block size; a block of 16 gives 65,536 subsets.
        for(long poss=0; poss<Math.pow(2, matrix.length); poss++) {
            Set<Integer> currSwitches = binaryStringToSet(Long.toBinaryString(poss));
            // Flipping a set and flipping its complement negate the same entries, so subsets
            // larger than half the block are skipped as duplicates.
            if(currSwitches.size() > matrix.length/2) {
                continue;
            }
            float[][] currMatrix = Tools.copyMatrix(matrix);
            for(int idx : currSwitches) {
                currMatrix = changeBitOrientation(idx, currMatrix);
            }
            sumAndCount = evaluateMatrixSumAndCountOfNegative(currMatrix);
            // The strict comparison keeps the first subset that reaches a given sum. If no subset
            // beats the unflipped block, the empty set is returned.
            if(sumAndCount[0] > greatestSum) {
                greatestSum = sumAndCount[0];
                ret = new HashSet(currSwitches);
                Logger.getLogger(OrientBitsForHWTGlobalSum.class.getName()).log(Level.INFO, "Matrix sum: {0}, number of negative values: {1}",
                        new Object[]{sumAndCount[0], sumAndCount[1]});
            }
        }
        return ret;
    }

    /**
     * Long.toBinaryString(6) is "110", which gives {1, 2}, while 0 gives "0" and the empty set.
     */
    private Set<Integer> binaryStringToSet(String s) {
        Set<Integer> ret = new HashSet();
        for(int i=0; i<s.length(); i++) {
            // index i is bit i counted from the least significant end
            if(s.charAt(s.length() - 1 - i) == '1') {
                ret.add(i);
            }
        }
        return ret;
    }
    
}
