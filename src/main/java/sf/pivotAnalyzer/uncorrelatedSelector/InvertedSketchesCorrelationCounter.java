package sf.pivotAnalyzer.uncorrelatedSelector;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import sf.objects.impl.Sketch;

/**
 * <p>
 * This class is ensuring to select some low correlated subsets of uncorrelated
 * sketches from given list.
 * </p>
 */
public abstract class InvertedSketchesCorrelationCounter {

    private final List<Sketch> invertedSketches;
    private final int sampleObjectNumber;
    protected final float correlationToAchieve;

    public InvertedSketchesCorrelationCounter(List<Sketch> invertedSketches, int sampleObjectNumber, float correlationToAchieve) {
        this.invertedSketches = invertedSketches;
        this.sampleObjectNumber = sampleObjectNumber;
        this.correlationToAchieve = correlationToAchieve;
    }

    /**
     * Reads a semicolon-separated square matrix. A size of 0 or less means the size is taken from
     * the field count of the first line. Returns null if the file has no lines or cannot be
     * opened.
     */
    private float[][] getSketchesCorrelations(String filePath, int size) {
        float[][] ret = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(filePath));
            String line;
            int counter = 0;
            if (size <= 0) {
                size = Integer.MAX_VALUE;
            }
            try {
                // Stops after size lines, or at end of file. There readLine returns null and split
                // throws the NullPointerException caught below.
                while (ret == null || counter < size) {
                    line = br.readLine();
                    String[] floats = line.split(";");
                    if (ret == null) {
                        if (size == Integer.MAX_VALUE) {
                            size = floats.length;
                        }
                        ret = new float[size][size];
                    }
                    // Line k fills both row k and column k. For each off-diagonal cell, the value
                    // from the later line is the one kept.
                    for (int i = 0; i < size; i++) {
                        float value = Float.parseFloat(floats[i]);
                        ret[counter][i] = value;
                        ret[i][counter] = value;
                    }
                    counter++;
                }
            } catch (NullPointerException e) {
                // end of file reached
            }
        } catch (IOException ex) {
            Logger.getLogger(InvertedSketchesCorrelationCounter.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    Logger.getLogger(InvertedSketchesCorrelationCounter.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return ret;
    }

    public float[][] getSketchesCorrelations(boolean printMap, boolean absoluteValues) {
        return getSketchesCorrelations(printMap, absoluteValues, null);
    }

    /**
     * Pairs are correlated only within each block of about size / splitIntoParts consecutive
     * sketches. Pairs across blocks keep 0, and the diagonal is always 1. Example: 10 sketches in
     * 3 parts give blocks 0-2, 3-5 and 6-9.
     */
    public float[][] getSketchesCorrelations(boolean printMap, boolean absoluteValues, Integer splitIntoParts) {
        List<float[]> sketchesCardSizeAvg = new ArrayList<>();
        float[][] ret = new float[invertedSketches.size()][invertedSketches.size()];
        for (int i = 0; i < invertedSketches.size(); i++) {
            // Per-sketch statistics are computed once and reused for every pair containing that
            // sketch.
            sketchesCardSizeAvg.add(invertedSketches.get(i).getCardSizeCardCard2(sampleObjectNumber));
            ret[i][i] = 1f;
        }
        int blockSize = splitIntoParts == null ? invertedSketches.size() : invertedSketches.size() / splitIntoParts;
        long timeStart = System.currentTimeMillis();
        int start = 0;
        // end is the inclusive last index of the current block. The final block is stretched to
        // the last sketch.
        for (int end = blockSize - 1; end < invertedSketches.size(); end += blockSize) {
            if (end + blockSize >= invertedSketches.size()) {
                end = invertedSketches.size() - 1; //the last part takes the remaining sketches
            }
            for (int i = start; i < end; i++) {
                for (int j = i + 1; j < end + 1; j++) {
                    float cor = invertedSketches.get(i).getPearsonCorrelation(invertedSketches.get(j), sketchesCardSizeAvg.get(i), sketchesCardSizeAvg.get(j), sampleObjectNumber);
                    if (absoluteValues) {
                        cor = Math.abs(cor);
                    }
                    ret[i][j] = cor;
                    ret[j][i] = cor;
                }
            }
            start += blockSize;
        }
        Logger.getLogger(InvertedSketchesCorrelationCounter.class.getName()).log(Level.INFO, "{0} correlations counted in {1} ms.", new Object[]{invertedSketches.size() * (invertedSketches.size() - 1) / 2, (System.currentTimeMillis() - timeStart)});

        if (printMap) {
            for (int i = 0; i < invertedSketches.size(); i++) {
                for (int j = 0; j < invertedSketches.size(); j++) {
                    System.out.print(Float.toString(ret[i][j]) + ";");
                }
                System.out.println();
            }
        }
        return ret;
    }

    /**
     * @param tuplesLength Length of tuples. (will be used with tuples together)
     * @param returnedBitsCount The total number of indexes to return. Out of them, there will parts of tuples created.
     */
    public int[] getIndexesOfLowCorrelatedPivots(int tuplesLength, int returnedBitsCount) {
        if (returnedBitsCount > invertedSketches.size()) {
            throw new IllegalArgumentException("Number of provided sketches is " + invertedSketches.size() + ". " +
                                               "Tried to get " + returnedBitsCount + " sketches.");
        }
        // Requires 1 < returnedBitsCount < number of sketches. Signed correlations are used, not
        // absolute values.
        if (returnedBitsCount <= 1 || returnedBitsCount >= invertedSketches.size()) {
            throw new IllegalArgumentException("This number of returned indexes is useless. Sketches size: " +
                                     invertedSketches.size() + ". Tried to get " + returnedBitsCount + " sketches.");
        }

        float[][] sketchesCorrelations = getSketchesCorrelations(false, false);
        return selectLowCorrelatedSubset(tuplesLength, sketchesCorrelations, returnedBitsCount);
    }

    /**
     * Method returning indexes of low correlated sketches.
     *
     * @param tuplesLength Parameter of the algorithm used, determining the
     * possibly way, how split sketches into tuples for filters computing.
     * For some algorithms using this parameter, see another implementations 
     * of this abstract class. 
     * @param returnedBitsCount The size of the returned array. 
     * Also this value is used for another parameters, see another implementations of this abstract class.
     * @return Array of indexes of low correlated sketches.
     */
    protected abstract int[] selectLowCorrelatedSubset(int tuplesLength, float[][] sketchesCorrelations, int returnedBitsCount);

    /**
     * Largest correlation among all pairs of the given indexes. It starts at 0, so it is never
     * negative, and fewer than two indexes give 0.
     */
    protected float getHighestCorrelation(Integer[] curIndexes, float[][] sketchesCorrelations) {
        float ret = 0f;
        for (int i = 0; i < curIndexes.length - 1; i++) {
            int idxI = curIndexes[i];
            for (int j = i + 1; j < curIndexes.length; j++) {
                int idxJ = curIndexes[j];
                if (sketchesCorrelations[idxI][idxJ] > ret) {
                    ret = sketchesCorrelations[idxI][idxJ];
                }
            }
        }
        return ret;
    }

    /**
     * Adds the given constant to all correlations.
     *
     * @param sketchesCorrelations Matrix of counted correlations of all
     * combinations of existing sketches.
     * @param correlationToAdd Constant value to be added to all correlations.
     */
    protected void updateCorrelations(float[][] sketchesCorrelations, float correlationToAdd) {
        // Works in place on every cell, diagonal included.
        for (int i = 0; i < sketchesCorrelations.length; i++) {
            float[] sketchesCorrelationLine = sketchesCorrelations[i];
            for (int j = 0; j < sketchesCorrelationLine.length; j++) {
                sketchesCorrelations[i][j] = sketchesCorrelationLine[j] + correlationToAdd;
            }
        }
    }

}
