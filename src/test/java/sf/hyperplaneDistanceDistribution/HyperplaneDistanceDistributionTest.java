/*
 * Runs every pivot-pair choice of the hyperplane distance experiment on four pivots and ten
 * objects in the plane and checks each CSV line for internal consistency, so no fixed output is
 * needed even where pairs are picked at random. Each choice is built from the pivot and object
 * lists and writes into an in-memory stream under a ten-second limit. The lines are parsed after
 * decimal commas are turned into dots.
 */
package sf.hyperplaneDistanceDistribution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import org.junit.jupiter.api.Test;
import sf.hyperplaneDistanceDistribution.impl.DistanceDistributionToClosePivotsCouples;
import sf.hyperplaneDistanceDistribution.impl.DistanceDistributionToFarPivotsCouples;
import sf.hyperplaneDistanceDistribution.impl.DistanceDistributionToRandomPivotsCouples;
import sf.hyperplaneDistanceDistribution.impl.DistanceDistributionToRandomPivotsCouplesWithGivenPartSizes;
import sf.hyperplaneDistanceDistribution.impl.DistanceDistributionToRandomPivotsCouplesWithGivenPartSizesBestValues;
import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorL2;

/**
 * The other pivot-pair choices of the hyperplane distance experiment: each writes, per object and chosen pair, the side and the distance to the hyperplane.
 */
public class HyperplaneDistanceDistributionTest {

    @Test
    public void everyPairChoiceWritesOneConsistentLinePerObjectAndPair() throws Exception {
        List<LocalAbstractObject> pivots = new ArrayList<>();
        List<LocalAbstractObject> objects = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Pivots at (0,1), (3,1), (6,1) and (9,1); the objects below at (0,0) to (9,0).
            pivots.add(new ObjectFloatVectorL2("p" + i, new float[]{i * 3, 1}));
        }
        for (int i = 0; i < 10; i++) {
            objects.add(new ObjectFloatVectorL2("o" + i, new float[]{i, 0}));
        }
        List<BiFunction<List<LocalAbstractObject>, List<LocalAbstractObject>, DistanceDistibutionToDividingLineToCsv>> choices = List.of(
                DistanceDistributionToClosePivotsCouples::new, DistanceDistributionToFarPivotsCouples::new,
                DistanceDistributionToRandomPivotsCouples::new, DistanceDistributionToRandomPivotsCouplesWithGivenPartSizes::new,
                DistanceDistributionToRandomPivotsCouplesWithGivenPartSizesBestValues::new);
        for (var choice : choices) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> choice.apply(pivots, objects).writeDistanceDistribution(os));
            String[] lines = os.toString().split("\n");
            // The line count must be a multiple of the object count, since every chosen pair gives
            // one line per object.
            assertEquals(0, lines.length % objects.size(), os.toString());
            for (String line : lines) {
                String[] f = line.replace(',', '.').split(";");
                float d0 = Float.parseFloat(f[1]);
                float d1 = Float.parseFloat(f[2]);
                // The side is 0 only when the object is strictly closer to the first pivot; a tie
                // gives 1.
                assertEquals(d0 < d1 ? "0" : "1", f[0]);
                // The last field must equal |d0² - d1²| / (2·f[3]), the distance to the bisecting
                // hyperplane when f[3] is the distance between the pivots; for o0 and the pair p0,
                // p1 this is |1 - 10| / 6 = 1.5, the distance to the line x = 1.5.
                assertEquals(Math.abs(d0 * d0 - d1 * d1) / (2 * Float.parseFloat(f[3])), Float.parseFloat(f[4]), 1e-3);
            }
        }
    }
}
