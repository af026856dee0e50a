/*
 * Checks sketch joining and ordering and, for each sketch creator, that its bits agree with its
 * inverted-file output or with the bits kept after correlated ones are removed. Creators that read
 * pivots from a file get a temporary text file of four one-dimensional pivots at 0, 1, 10 and 11
 * together with the vector class name. Expected sketches are built from long bit masks.
 */
package sf.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.BitSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sf.algorithm.SketchTestData;
import sf.objects.impl.Sketch;
import sf.objects.sketchcreator.ObjectToSketchTransformator;
import sf.objects.sketchcreator.impl.BBPartitioning;
import sf.objects.sketchcreator.impl.BalancedBitsByComparing;
import sf.objects.sketchcreator.impl.BalancedBitsBySomePositionsComparing;
import sf.objects.sketchcreator.impl.BandPartitioning;
import sf.objects.sketchcreator.impl.VoronoiSketchTransformator;
import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorL2;

/** Sketches and the sketch creators of sf.objects. */
class SketchCreatorsTest {

    static final float[][] PIVOTS = {{0}, {1}, {10}, {11}};
    static final String CLS = ObjectFloatVectorL2.class.getName();

    @TempDir
    Path dir;

    /**
     * Bit i of the long becomes bit i of the sketch, so 0b1001 has bits 0 and 3.
     */
    static Sketch sketch(long bits) {
        return new Sketch(BitSet.valueOf(new long[]{bits}));
    }

    static ObjectFloatVectorL2 vector(float... data) {
        return new ObjectFloatVectorL2("o", data);
    }

    String file(String name, String content) throws Exception {
        return Files.writeString(dir.resolve(name), content).toString();
    }

    @Test
    void joinedSketchKeepsTheSuffixRightAfterThePrefixLength() {
        // The second sketch's bit 0 lands at position 3, the prefix length, giving bits 0 and 3.
        assertEquals(sketch(0b1001), new Sketch(sketch(1), sketch(1), 3));
    }

    @Test
    void compareToIsAnOrdering() {
        assertTrue(sketch(1).compareTo(sketch(2)) < 0 && sketch(2).compareTo(sketch(1)) > 0);
    }

    /**
     * Fills a single empty inverted sketch at index 0 and compares its bit 0 with bit 0 of the
     * direct transform.
     */
    static void assertInvertedFileAgreesWithTransform(ObjectToSketchTransformator tr, LocalAbstractObject o) {
        List<Sketch> inverted = List.of(new Sketch(0));
        tr.transformToInvertedFile(o, inverted, 0);
        assertEquals(tr.transform(o).getBitValue(0), inverted.get(0).getBitValue(0));
    }

    @Test
    void balancedBitsInvertedFileHasTheBitsOfTheSketches() {
        assertInvertedFileAgreesWithTransform(new BalancedBitsByComparing(2), vector(2, 1));
    }

    @Test
    void balancedBitsOfSomePositionsInvertedFileHasTheBitsOfTheSketches() {
        assertInvertedFileAgreesWithTransform(new BalancedBitsBySomePositionsComparing(new int[]{1, 0}), vector(2, 1));
    }

    @Test
    void balancedBitsKeepTheComponentPairOfAKeptBit() {
        BalancedBitsByComparing tr = new BalancedBitsByComparing(3);
        tr.removeCorrelatedBits(new int[]{2}); // pairs (0,1), (0,2), (1,2)
        // Keeping index 2 leaves only the pair (1,2) as bit 0, and for the components 2 and 1 that
        // bit is expected set.
        assertTrue(tr.transform(vector(0, 2, 1)).getBitValue(0));
    }

    @Test
    void bandPartitioningKeepsTheBandOfAKeptPivot() throws Exception {
        String pivots = file("p.data", SketchTestData.text("p", PIVOTS));
        BandPartitioning tr = new BandPartitioning(pivots, CLS, 2, file("b.csv", "p0;0;1\np2;4;5\n"), false);
        // Keeping index 1 leaves the band of p2, from 4 to 5; the vector at 5.5 is 4.5 from p2 and
        // inside it, so bit 0 is set.
        tr.removeCorrelatedBits(new int[]{1});
        assertTrue(tr.transform(vector(5.5f)).getBitValue(0));
    }

    @Test
    void bbPartitioningKeepsThePairsAndThresholdsOfKeptBits() throws Exception {
        String pivots = file("p.data", SketchTestData.text("p", PIVOTS));
        BBPartitioning tr = new BBPartitioning(pivots, CLS, 2, file("bb.csv", "p0;p1;1;2;3\np2;p3;20;30;40\n"), false);
        tr.removeCorrelatedBits(new int[]{2, 0});
        assertEquals(sketch(0b1011), tr.transform(vector(5)));
    }

    @Test
    void voronoiSketchesUseTheLastCompleteLevel() throws Exception {
        LocalAbstractObject[] pivots = SketchTestData.objects("p", PIVOTS).toArray(new LocalAbstractObject[0]);
        // Codes of one character form the first level and codes of two characters the second; both
        // levels are complete, and two inverted sketches are expected, one per character of the
        // last level.
        VoronoiSketchTransformator tr = new VoronoiSketchTransformator(pivots, file("v.csv", "0;p0\n1;p2\n00;p0\n01;p1\n10;p2\n11;p3\n"));
        assertEquals(2, tr.getInvertedSketchesCount());
        // The value 12 is nearest to p3 at 11, whose code is 11, so both bits are set.
        assertEquals(sketch(0b11), tr.transform(vector(12)));
    }
}
