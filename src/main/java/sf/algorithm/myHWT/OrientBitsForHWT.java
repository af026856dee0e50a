/*
 * Base for strategies that choose which sketch bits to flip so that pairwise bit correlations
 * become more positive. It holds the working correlation matrix, which subclasses reorient in
 * place through changeBitOrientation. At construction it logs the starting sum above the diagonal
 * and the number of negative entries there.
 */
package sf.algorithm.myHWT;

import java.util.BitSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

import sf.objects.impl.Sketch;

public abstract class OrientBitsForHWT {
    protected float[][] bestFoundCorrelationMatrix;
    public float bestCorrSumFound;
    
    public OrientBitsForHWT(float[][] correlationMatrix) {
        bestFoundCorrelationMatrix = correlationMatrix;
        float[] sumAndCount = evaluateMatrixSumAndCountOfNegative(bestFoundCorrelationMatrix);
        Logger.getLogger(OrientBitsForHWTGlobalSum.class.getName()).log(Level.INFO, "Matrix sum: {0}, number of negative values: {1}",
                new Object[]{sumAndCount[0], sumAndCount[1]});
    }
    
    public OrientBitsForHWT(List<Sketch> sketches) {
        bestFoundCorrelationMatrix = Tools.evaluateCorrelationMatrix(sketches);
        float[] sumAndCount = evaluateMatrixSumAndCountOfNegative(bestFoundCorrelationMatrix);
        Logger.getLogger(OrientBitsForHWTGlobalSum.class.getName()).log(Level.INFO, "Matrix sum: {0}, number of negative values: {1}",
                new Object[]{sumAndCount[0], sumAndCount[1]});
    }
    
    /**
     * Sums only entries above the diagonal (i < j), so each pair counts once and the diagonal is
     * ignored; ret[1] counts the negative entries among them. An empty or 1x1 matrix gives {0, 0}.
     */
    protected final float[] evaluateMatrixSumAndCountOfNegative(float[][] matrix) {
        float[] ret = new float[]{0, 0};
        for(int i=0; i<matrix.length-1; i++) {
            for(int j=i+1; j<matrix.length; j++) {
                ret[0] += matrix[i][j];
                if(matrix[i][j] < 0) {
                    ret[1]++;
                }
            }
        }
        return ret;
    }
    
    public abstract BitSet evaluateIndexesOfBitsToSwitch();

    /**
     * Negates row idx and column idx in place, so the diagonal entry is negated twice and stays
     * unchanged. For example, flipping bit 1 turns m[0][1]=0.4 into -0.4 and leaves m[1][1] alone.
     * Flipping the same bit twice restores the matrix.
     */
    protected float[][] changeBitOrientation(int idx, float[][] currMatrix) {
        for(int i=0; i<currMatrix.length; i++) {
            currMatrix[idx][i] = -currMatrix[idx][i];
            currMatrix[i][idx] = -currMatrix[i][idx];
        }
        return currMatrix;
    }
}
