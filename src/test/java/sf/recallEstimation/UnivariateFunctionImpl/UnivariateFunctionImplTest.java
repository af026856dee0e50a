/*
 * Checks the two probability functions of recall estimation: linear interpolation of a p(x) table,
 * and the distribution of the number of differing bits.
 */
package sf.recallEstimation.UnivariateFunctionImpl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.TreeMap;

import org.apache.commons.math3.distribution.BinomialDistribution;
import org.junit.jupiter.api.Test;

class UnivariateFunctionImplTest {

    @Test
    void pxInterpolatesTheTableAndKeepsItsEndValues() {
        TreeMap<Float, Float> table = new TreeMap<>();
        table.put(10f, 0.2f);
        table.put(20f, 0.4f);
        table.put(40f, 0.5f);
        ProbabilitySketchBitDiffers px = new ProbabilitySketchBitDiffers(table);
        // Table points are returned as given; 15 lies halfway between 0.2 and 0.4, and 30 lies
        // halfway between 0.4 and 0.5.
        assertEquals(0.2f, px.value(10), 1e-7);
        assertEquals(0.3f, px.value(15), 1e-7);
        assertEquals(0.45f, px.value(30), 1e-7);
        // Outside the table the end values hold.
        assertEquals(0.2f, px.value(0), 1e-7);
        assertEquals(0.5f, px.value(100), 1e-7);
    }

    @Test
    void differingBitsFollowAStretchedBinomialSummingToOne() {
        // iDim = b/2 gives m = b trials: the plain binomial
        PxbSmallBinAnalogue binomial = new PxbSmallBinAnalogue(20, 10.0, 0.3);
        BinomialDistribution expected = new BinomialDistribution(20, 0.3);
        for (int i = 0; i <= 20; i++) {
            assertEquals(expected.probability(i), binomial.value(i), 1e-12);
        }
        // fewer trials (iDim 12.2 for 64 bits): sums to 1, symmetric at p = 0.5, mean b·p
        for (double p : new double[]{0.1, 0.5}) {
            PxbSmallBinAnalogue pxb = new PxbSmallBinAnalogue(64, 12.2, p);
            double sum = 0;
            double mean = 0;
            for (int i = 0; i <= 64; i++) {
                sum += pxb.value(i);
                mean += i * pxb.value(i);
                if (p == 0.5) {
                    assertEquals(pxb.value(64 - i), pxb.value(i), 1e-12);
                }
            }
            assertEquals(1, sum, 1e-12);
            // The mean only has to be within half a bit of b·p.
            assertEquals(64 * p, mean, 0.5);
        }
        // p = 0 puts all mass at 0 differing bits, and p = 1 puts all mass at 64.
        assertEquals(1, new PxbSmallBinAnalogue(64, 12.2, 0).value(0));
        assertEquals(1, new PxbSmallBinAnalogue(64, 12.2, 1).value(64));
    }
}
