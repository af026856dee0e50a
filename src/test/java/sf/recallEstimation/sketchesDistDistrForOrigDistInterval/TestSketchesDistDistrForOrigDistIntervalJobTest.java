/*
 * Runs the job that counts Hamming distances of sketch pairs whose original distance is about 50,
 * on seven points that lie exactly 50 apart. The output has one count per Hamming distance of a
 * 256-bit sketch.
 */
package sf.recallEstimation.sketchesDistDistrForOrigDistInterval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import testutil.JobRunner;

class TestSketchesDistDistrForOrigDistIntervalJobTest {

    @Test
    void countsHammingDistancesOfPairsAtDistance50() throws Exception {
        JobRunner r = new JobRunner("TestSketchesDistDistrForOrigDistInterval");
        // 7 corners of a simplex, every two at distance 50; sketch i has bits 0..i-1, so i and j differ in |i-j| bits
        StringBuilder data = new StringBuilder();
        StringBuilder sketches = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            float[] v = new float[7];
            // Each point has one coordinate of 50/√2 and zeros elsewhere, so any two points are
            // √(2·1250) = 50 apart.
            v[i] = (float) (50 / Math.sqrt(2));
            // Brackets and spaces from Arrays.toString are removed, leaving comma-separated
            // values.
            data.append("#objectKey ").append(i).append('\n').append(java.util.Arrays.toString(v).replaceAll("[\\[\\] ]", "")).append('\n');
            // (1 << i) - 1 sets the low i bits: for i = 3 it is 7, bits 0 to 2.
            sketches.append("#objectKey ").append(i).append('\n').append((1L << i) - 1).append('\n');
        }
        r.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-100K.data.gz", data.toString());
        r.write("c:\\Data\\2017\\2017_Separability\\Experiments\\Decaf\\OrientedSketches\\GHP_80_20_256b.data", sketches.toString());
        r.run(TestSketchesDistDistrForOrigDistInterval.class, 60);
        String[] lines = r.read("c:\\Data\\2017\\2017_Separability\\Experiments\\Decaf\\256b_dist50.0+-0.5_500Kobjects.csv").split("\n");
        assertEquals(256, lines.length);
        int sum = 0;
        for (String line : lines) {
            String[] kv = line.split(";");
            int count = Integer.parseInt(kv[1]);
            float h = Float.parseFloat(kv[0]);
            // The seven sketches differ pairwise in 1 to 6 bits, so no other Hamming distance may
            // have a count.
            assertTrue(count == 0 || (h >= 1 && h <= 6), line);
            sum += count;
        }
        assertTrue(sum >= 100000 && sum <= 100007, "pairs " + sum); // each of 7 threads may add one after the 100000th
    }
}
