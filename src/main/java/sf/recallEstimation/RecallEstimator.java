package sf.recallEstimation;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;

import sf.recallEstimation.UnivariateFunctionImpl.ProbabilitySketchBitDiffers;
import sf.recallEstimation.UnivariateFunctionImpl.PxbSmallBinAnalogue;

/**
 * Estimates the recall of kNN search by sketch filtering: the fraction of the k nearest neighbours that get
 * into the candidate set of the c objects whose sketches are the closest to the query sketch.
 * The j-th nearest neighbour (j = 1..k) lies at the distance x_j with datasetSize·F(x_j) = j (F the distribution
 * of original distances); its sketch differs from the query sketch in b bits with the probability
 * p(x_j, b) = PxbSmallBinAnalogue(sketchLength, iDim, p(x_j)).value(b); an object at Hamming distance b gets the
 * rank N(μ_b, σ_b) in the candidate ordering (μ_b, σ_b from {@code PxEvaluator.getMub()/getSigmab()}), so it is
 * in the candidate set with the probability Φ((c − μ_b)/σ_b). Hence
 * recall(c) = (1/k)·Σ_j Σ_b p(x_j, b)·Φ((c − μ_b)/σ_b).
 * With scaleMuSigmaToDataset, μ_b and σ_b were measured on a sample (of mub[L] + 2·sigmab[L] objects, as
 * {@code printProbsMeansSigmas} writes them) and are scaled to datasetSize; otherwise they are used as given.
 */
public class RecallEstimator {

    private static final NormalDistribution PHI = new NormalDistribution(0, 1);

    private final int k;
    private final int sketchLength;
    private final double[] mub;
    private final double[] sigmab;
    /** p(x_j, b) for the j-th nearest neighbour, j = 1..k */
    private final PxbSmallBinAnalogue[] pxjb;

    public RecallEstimator(int datasetSize, int k, double maxDistance, Double sketchesIDim, int sketchLength,
            AbstractRealDistribution f, ProbabilitySketchBitDiffers px, double[] mub, double[] sigmab,
            boolean scaleMuSigmaToDataset) {
        this.k = k;
        this.sketchLength = sketchLength;
        double scale = scaleMuSigmaToDataset ? datasetSize / (mub[sketchLength] + 2 * sigmab[sketchLength]) : 1;
        this.mub = new double[sketchLength + 1];
        this.sigmab = new double[sketchLength + 1];
        for (int b = 0; b <= sketchLength; b++) {
            this.mub[b] = mub[b] * scale;
            this.sigmab[b] = sigmab[b] * scale;
        }
        pxjb = new PxbSmallBinAnalogue[k];
        for (int j = 1; j <= k; j++) {
            double xj = Math.min(maxDistance, f.inverseCumulativeProbability((double) j / datasetSize));
            pxjb[j - 1] = new PxbSmallBinAnalogue(sketchLength, sketchesIDim, px.value(xj));
        }
    }

    /**
     * @param candSetSize size c of the candidate set
     * @return expected fraction of the k nearest neighbours in the candidate set
     */
    public double estimateRecall(int candSetSize) {
        double recall = 0;
        for (int b = 0; b <= sketchLength; b++) {
            double z = sigmab[b] > 0 ? (candSetSize - mub[b]) / sigmab[b]
                    : (candSetSize >= mub[b] ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY);
            double inCandSet = PHI.cumulativeProbability(z);
            for (PxbSmallBinAnalogue pxb : pxjb) {
                recall += pxb.value(b) * inCandSet;
            }
        }
        return recall / k;
    }
}
