/*
 * Feeds HeuristicCorrelationSubsetSearch inverted sketches with known correlations: pairs of
 * nearly equal bits, and a split into parts with one duplicated bit. One test checks that the
 * chosen bits never hold both members of a pair, the other reads the correlation matrix computed
 * per part.
 */
package sf.pivotAnalyzer.uncorrelatedSelectorImpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.Test;
import sf.algorithm.SketchBits;
import sf.objects.impl.Sketch;

/**
 * The bits chosen for sketches are less correlated with each other than the bits left out.
 */
public class HeuristicCorrelationSubsetSearchTest {

    @Test
    public void choosesNoTwoOfTheHighlyCorrelatedBits() {
        // bits (inverted sketches over 40 sample objects): 2i random, 2i+1 its copy with 3 objects changed
        List<BitSet> bits = new ArrayList<>();
        Random r = new Random(82);
        for (BitSet b : SketchBits.random(6, 40, 81)) {
            bits.add(b);
            bits.add(SketchBits.flip(b, 3, 40, r));
        }
        List<Sketch> inverted = new ArrayList<>();
        for (BitSet b : bits) {
            inverted.add(new Sketch(b));
        }
        // Asks for six bits out of twelve, so exactly one of each pair could be chosen.
        int[] chosen = new HeuristicCorrelationSubsetSearch(inverted, 40, 0f).getIndexesOfLowCorrelatedPivots(1, 6);

        assertEquals(6, chosen.length);
        double highestChosen = -1;
        for (int i = 0; i < chosen.length; i++) {
            for (int j = i + 1; j < chosen.length; j++) {
                highestChosen = Math.max(highestChosen, SketchBits.correlation(bits.get(chosen[i]), bits.get(chosen[j]), 40));
            }
        }
        for (int i = 0; i < 6; i++) {
            // If both bits of a pair were chosen, highestChosen would be at least their
            // correlation and this assertion would fail.
            assertTrue(highestChosen < SketchBits.correlation(bits.get(2 * i), bits.get(2 * i + 1), 40), "bits " + 2 * i + ", " + (2 * i + 1));
        }
    }

    @Test
    public void theLastOfTwoPartsTakesTheRemainingBits() {
        // 5 bits in 2 parts: bits 0-1 and 2-4; bit 4 is a copy of bit 3
        List<Sketch> inverted = new ArrayList<>();
        for (BitSet b : SketchBits.random(4, 40, 83)) {
            inverted.add(new Sketch(b));
        }
        // The same Sketch instance, so bits 3 and 4 correlate exactly 1.
        inverted.add(inverted.get(3));
        float[][] correlations = new HeuristicCorrelationSubsetSearch(inverted, 40, 0f).getSketchesCorrelations(false, false, 2);
        assertEquals(1f, correlations[3][4], 1e-6);
        // Bits 1 and 2 lie in different parts, so their entry stays 0.
        assertEquals(0f, correlations[1][2]);
    }
}
