package sf.pivotAnalyzer.uncorrelatedSelectorImpl;

import java.util.ArrayList;
import java.util.List;

import sf.objects.impl.Sketch;
import sf.pivotAnalyzer.uncorrelatedSelector.InvertedSketchesCorrelationCounter;

/**
 * Heuristic selection of the bits whose pairwise correlations are closest to
 * {@code correlationToAchieve}: the correlations are shifted so that the target
 * is 0, the subset is built greedily (each time the bit whose highest
 * correlation to the chosen ones is the lowest), then bits of the most
 * correlated pair are swapped for better ones while that lowers the highest
 * correlation of the subset.
 */
public class HeuristicCorrelationSubsetSearch extends InvertedSketchesCorrelationCounter {

    public HeuristicCorrelationSubsetSearch(List<Sketch> invertedSketches, int sampleObjectNumber, float correlationToAchieve) {
        super(invertedSketches, sampleObjectNumber, correlationToAchieve);
    }

    @Override
    protected int[] selectLowCorrelatedSubset(int tuplesLength, float[][] sketchesCorrelations, int returnedBitsCount) {
        if (correlationToAchieve != 0) {
            updateCorrelations(sketchesCorrelations, -correlationToAchieve);
        }
        int n = sketchesCorrelations.length;
        List<Integer> chosen = new ArrayList<>();
        boolean[] isChosen = new boolean[n];
        float[] maxToChosen = new float[n];
        chosen.add(0);
        isChosen[0] = true;
        for (int i = 0; i < n; i++) {
            maxToChosen[i] = sketchesCorrelations[0][i];
        }
        while (chosen.size() < returnedBitsCount) {
            int best = -1;
            for (int i = 0; i < n; i++) {
                if (!isChosen[i] && (best < 0 || maxToChosen[i] < maxToChosen[best])) {
                    best = i;
                }
            }
            chosen.add(best);
            isChosen[best] = true;
            for (int i = 0; i < n; i++) {
                maxToChosen[i] = Math.max(maxToChosen[i], sketchesCorrelations[best][i]);
            }
        }
        improveBySwaps(chosen, isChosen, sketchesCorrelations);
        int[] ret = new int[chosen.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = chosen.get(i);
        }
        return ret;
    }

    /**
     * Replaces a bit of the most correlated pair by an unchosen bit as long as the highest correlation decreases and is above 0.
     */
    private void improveBySwaps(List<Integer> chosen, boolean[] isChosen, float[][] correlations) {
        float highest = getHighestCorrelation(chosen.toArray(new Integer[0]), correlations);
        for (int round = 0; round < chosen.size() && highest > 0; round++) {
            float bestHighest = highest;
            int bestPos = -1;
            int bestCandidate = -1;
            for (int pos : mostCorrelatedPair(chosen, correlations)) {
                List<Integer> others = new ArrayList<>(chosen);
                others.remove(pos);
                float highestOfOthers = getHighestCorrelation(others.toArray(new Integer[0]), correlations);
                for (int c = 0; c < isChosen.length; c++) {
                    if (isChosen[c]) {
                        continue;
                    }
                    float h = highestOfOthers;
                    for (int other : others) {
                        h = Math.max(h, correlations[c][other]);
                    }
                    if (h < bestHighest) {
                        bestHighest = h;
                        bestPos = pos;
                        bestCandidate = c;
                    }
                }
            }
            if (bestPos < 0) {
                return;
            }
            isChosen[chosen.get(bestPos)] = false;
            isChosen[bestCandidate] = true;
            chosen.set(bestPos, bestCandidate);
            highest = bestHighest;
        }
    }

    private int[] mostCorrelatedPair(List<Integer> chosen, float[][] correlations) {
        int[] ret = {0, 1};
        for (int i = 0; i < chosen.size() - 1; i++) {
            for (int j = i + 1; j < chosen.size(); j++) {
                if (correlations[chosen.get(i)][chosen.get(j)] > correlations[chosen.get(ret[0])][chosen.get(ret[1])]) {
                    ret = new int[]{i, j};
                }
            }
        }
        return ret;
    }
}
