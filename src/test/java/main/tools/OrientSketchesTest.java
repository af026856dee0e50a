/*
 * Writes random sketch files where the orientation jobs read them, runs each job, and reads the
 * rewritten files back through Tools.getObjects. The checks rest on invariants rather than exact
 * output. Flipping or permuting the same bits in data and queries must keep every query-to-object
 * Hamming distance. The learnt orientation must group or raise positively correlated bits.
 */
package main.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import org.junit.jupiter.api.Test;
import sf.algorithm.SketchBits;
import sf.objects.impl.Sketch;
import testutil.JobRunner;

/**
 * The bits of data and query sketches flipped (and permuted) alike, as learnt from the data.
 */
public class OrientSketchesTest {

    /**
     * Asserts that locators run on from firstLocator without gaps, so the returned list keeps file
     * order and index i matches the i-th input sketch.
     */
    static List<BitSet> read(JobRunner job, String name, int firstLocator) {
        List<BitSet> ret = new ArrayList<>();
        for (Sketch s : Tools.<Sketch>getObjects(Sketch.class.getName(), job.dir.resolve(name).toString())) {
            assertEquals(String.valueOf(firstLocator + ret.size()), s.getLocatorURI());
            ret.add(BitSet.valueOf(s.getAsLongArray()));
        }
        return ret;
    }

    /**
     * Sums the correlation over every unordered pair of the first length columns, for example 120
     * pairs for 16 bits.
     */
    static double correlationSum(List<BitSet> sketches, int length) {
        double sum = 0;
        for (int a = 0; a < length; a++) {
            for (int b = a + 1; b < length; b++) {
                sum += SketchBits.correlation(SketchBits.column(sketches, a), SketchBits.column(sketches, b), sketches.size());
            }
        }
        return sum;
    }

    @Test
    public void perPartesPermutesBitsIntoBlocksOfPositivelyCorrelatedBits() throws Exception {
        String folder = "c:\\Data\\2017\\2017_11_Sketch_processing\\HWT_C_moje\\data\\sketches_velverix\\Decaf20M\\";
        List<BitSet> data = SketchBits.random(40, 64, 11);
        List<BitSet> queries = SketchBits.random(3, 64, 12);
        JobRunner job = new JobRunner("OrientAndPermuteBitOfSketchesPerPartes");
        Files.createDirectories(job.dir.resolve(folder + "/Queries"));
        job.write(folder + "/x_64b.data.gz", SketchBits.sketches(data, 0));
        job.write(folder + "/Queries/x_64b.data", SketchBits.sketches(queries, 100));
        job.run(OrientAndPermuteBitOfSketchesPerPartes.class, 60);

        List<BitSet> outData = read(job, folder + "/x_64b.data", 0);
        List<BitSet> outQueries = read(job, folder + "/Queries/x_64b.data", 100);
        assertEquals(40, outData.size());
        // Equal Hamming distances for all 3 x 40 query-object pairs show that data and queries got
        // the same flips and the same permutation.
        for (int q = 0; q < 3; q++) {
            for (int i = 0; i < 40; i++) {
                assertEquals(SketchBits.ham(queries.get(q), data.get(i)), SketchBits.ham(outQueries.get(q), outData.get(i)));
            }
        }
        int start = 0;
        // The second line of the block-sizes file lists block lengths joined by ", ". Consecutive
        // blocks are walked from bit 0, and every pair of bits inside a block must have
        // non-negative covariance in the output data.
        for (String size : job.read(folder + "/x_64b.data_block sizes.txt").split("\n")[1].split(", ")) {
            int end = start + Integer.parseInt(size);
            for (int a = start; a < end; a++) {
                for (int b = a + 1; b < end; b++) {
                    assertTrue(SketchBits.covariance(SketchBits.column(outData, a), SketchBits.column(outData, b), 40) >= 0, "bits " + a + ", " + b);
                }
            }
            start = end;
        }
        // The blocks must cover all 64 bits exactly, with no gap and no overlap.
        assertEquals(64, start);
    }

    @Test
    public void sumOfCorrMatrixFlipsTheSameBitsInDataAndQueriesAndRaisesTheSum() throws Exception {
        String folder = "c:\\Data\\2017\\2017_11_Sketch_processing\\sketches\\decaf\\sketches\\50_50\\";
        List<BitSet> data = SketchBits.random(30, 16, 21);
        for (BitSet s : data) {
            // Making bits 1 and 3 the negations of bits 0 and 2 creates two pairs with correlation
            // -1. An orientation that flips one bit of each pair can turn these into +1 and so
            // raise the sum.
            s.set(1, !s.get(0));
            s.set(3, !s.get(2));
        }
        List<BitSet> queries = SketchBits.random(3, 16, 22);
        JobRunner job = new JobRunner("OrientBitOfSketchesViaSumOfCorrMatrix");
        Files.createDirectories(job.dir.resolve(folder));
        job.write(folder + "/16b.data", SketchBits.sketches(data, 0));
        job.write(folder + "/queries_16b.data", SketchBits.sketches(queries, 100));
        job.run(OrientBitOfSketchesViaSumOfCorrMatrix.class, 60);

        // Data output is expected under oriented_for_HWT, while query output is read from the job
        // folder itself.
        List<BitSet> out = read(job, folder + "oriented_for_HWT\\16b.data", 0);
        out.addAll(read(job, "queries_16b.data", 100));
        data.addAll(queries);
        // The XOR of the first input and the first output is the set of flipped bits. Each of the
        // 33 sketches (30 data, 3 queries) must equal its input XOR this mask. The second XOR
        // restores the input so the sum below can still use it.
        BitSet mask = (BitSet) data.get(0).clone();
        mask.xor(out.get(0));
        for (int i = 0; i < 33; i++) {
            data.get(i).xor(mask);
            assertEquals(data.get(i), out.get(i));
            data.get(i).xor(mask);
        }
        // The margin of 1 keeps a tie or a tiny gain from passing.
        assertTrue(correlationSum(out.subList(0, 30), 16) > correlationSum(data.subList(0, 30), 16) + 1);
    }
}
