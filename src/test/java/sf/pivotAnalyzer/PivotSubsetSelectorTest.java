/*
 * Checks that PivotSubsetSelector prints, for a pivot pair, the plain average distance of the
 * sample objects to their hyperplane. The method prints to standard output, so the test swaps
 * System.out for a buffer and restores it in a finally block even when the call throws.
 */
package sf.pivotAnalyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import main.tools.Tools;
import sf.algorithm.SketchTestData;
import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorL2;

public class PivotSubsetSelectorTest {

    @Test
    public void averageDistancesToHyperplanesAreNotFoldedAsRatios(@TempDir Path dir) throws Exception {
        // pivots at 0 and 10, objects at 20 and 30: distances 15 and 25 to the hyperplane x = 5
        Path sample = Files.writeString(dir.resolve("sample.data"), SketchTestData.text("o", new float[][]{{20}, {30}}));
        List<LocalAbstractObject> pivots = List.of(new ObjectFloatVectorL2("p0", new float[]{0}), new ObjectFloatVectorL2("p1", new float[]{10}));
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            // The same two pivots serve as the selector's pivot set and as the pivots the iterator
            // walks.
            new PivotSubsetSelector(pivots.toArray(new LocalAbstractObject[0]))
                    .getPivotsDistancesFromHyperplane(Tools.getIterator(ObjectFloatVectorL2.class, sample.toString()), pivots.iterator());
        } finally {
            System.setOut(out);
        }
        // The average of 15 and 25 is 20, printed after the two pivot names.
        assertEquals("p0;p1;20.0\n", buffer.toString());
    }
}
