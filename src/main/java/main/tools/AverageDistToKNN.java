/*
 * Reads a ground-truth neighbour file and prints, for k of 1, 10 and 100, the mean over all
 * queries of the distance to the k-th neighbour.
 */
package main.tools;

import java.util.List;

public class AverageDistToKNN {

    public static void main(String[] args) {
        String groundTruthPath = "c:\\Data\\2017\\2017_Separability\\Experiments\\SIFT\\data\\ground-truth-1000000_my.txt";        
        KNNResultFileParser parser = new KNNResultFileParser(groundTruthPath);
        List<KNNResultFileParser.EvaluatedQuery> groundTruth = parser.getEvaluatedQueries();
        int[] ks = new int[] {1, 10, 100};
        float[] sums = new float[ks.length];
        for (KNNResultFileParser.EvaluatedQuery result : groundTruth) {
            List<Float> dists = result.getDistances();
            for (int i = 0; i < sums.length; i++) {
                // Index k-1 selects the k-th listed distance, so each query must list at least 100
                // distances or get throws.
                sums[i] += dists.get(ks[i]-1);
            }
        }
        for (int i = 0; i < sums.length; i++) {
            sums[i] /= (float) groundTruth.size();
        }
        System.out.println("\n\n\n");
        Tools.printArray(sums, "\n");
        System.out.println("\n\n\n");
    }
    
}
