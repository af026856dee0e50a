/*
 * Builds a histogram of ground-truth k-NN distances. For each parsed query it takes one distance
 * from its neighbour list, rounds it down to a multiple of the interval, counts how many queries
 * fall in each bucket, and prints the counts.
 */
package main.tools;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DistancesToKNNForDifferentQueriesDistribution {

    public static void main(String[] args){
        String groundTruthPath = "c:\\Data\\2016\\Filtrovani_MIndexu\\Cophir\\groundtruth-1M-q1000.txt";
        
        int k = 10;
        float interval = 0.02f;
        
        KNNResultFileParser groundTruth = new KNNResultFileParser(groundTruthPath);
        List<KNNResultFileParser.EvaluatedQuery> evaluatedQueries = groundTruth.getEvaluatedQueries();
        
        // A TreeMap keeps the buckets sorted, so printMap lists them from the smallest distance
        // upwards.
        Map<Float,Integer> numberOfDistances = new TreeMap<>();
        
        for (KNNResultFileParser.EvaluatedQuery evaluatedQuery : evaluatedQueries) {
            // getDistances() is zero-based, so this reads the entry at index k.
            float dist = evaluatedQuery.getDistances().get(k);
            // The value is truncated towards zero into a bucket index. For example, 0.4567 / 0.02
            // = 22.8 gives 22, and 22 * 0.02 gives the bucket key 0.44. Every key is computed in
            // the same way, so equal indices give equal float keys.
            int div = (int) (dist / interval);
            dist = div * interval;
            if(!numberOfDistances.containsKey(dist))
                numberOfDistances.put(dist, 1);
            else {
                Integer get = numberOfDistances.get(dist);
                numberOfDistances.put(dist, get + 1); 
            }
        }
        Tools.printMap(numberOfDistances);
    }
}
