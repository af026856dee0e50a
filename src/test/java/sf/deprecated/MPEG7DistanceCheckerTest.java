package sf.deprecated;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import testutil.JobRunner;

/** The weighted MPEG-7 distance between the chosen query and data object. */
public class MPEG7DistanceCheckerTest {

    static final String FIELDS = "ColorLayoutType=velverix.objects.impl.ObjectColorLayout;ColorStructureType=velverix.objects.impl.ObjectShortVector;"
            + "EdgeHistogramType=velverix.objects.impl.ObjectByteVector;HomogeneousTextureType=velverix.objects.impl.ObjectHomogeneousTexture;"
            + "ScalableColorType=velverix.objects.impl.ObjectIntVector;Location=velverix.objects.impl.ObjectGPSCoordinate\n";

    /**
     * A '|' separates descriptor lines, so one object's data fits in a single string.
     */
    static String meta(String locator, String data) {
        return "#objectKey " + locator + "\n" + FIELDS + data.replace('|', '\n') + "\n";
    }

    @Test
    public void printsWeightedSumOfDescriptorDistancesOfTheTwoLocators() throws Exception {
        String dir = "c:\\Data\\2015_Doktorske\\Desc\\cophir\\mpeg7\\";
        JobRunner job = new JobRunner("MPEG7DistanceChecker");
        // Both files also hold this other object, so only the locators pick the compared pair.
        String other = "9,9;9;9|9,9,9|9,9|9;9;9,9;9,9|9,9|1,1";
        job.write(dir + "queryset-cophir-1000.data", meta("1", other) + meta("126531769", "0,0;0;0|0,0,0|0,0|0;0;0,0;0,0|0,0|0,0"));
        job.write(dir + "1M\\metaobject.data.gz", meta("276738143", "3,4;1;2|1,2,3|1,-2|10;20;1,2;3,4|5,6|49.2,16.6") + meta("2", other));
        job.run(MPEG7DistanceChecker.class, 60);
        // stand-in weights: colour layout 2 (channel L2 sums 5+1+2), colour structure 3 (L1 6), edge histogram 4 (L1 3),
        // homogeneous texture 0.5 (L1 10+20+3+7), scalable colour 2 (L1 11); the location does not count
        assertEquals(2 * 8 + 3 * 6 + 4 * 3 + 0.5 * 40 + 2 * 11, Float.parseFloat(job.out.trim()), 1e-4);
    }
}
