/*
 * Runs the sketch quality job on twelve one-dimensional objects at 0, 5, ..., 55, with sketch
 * files for five techniques and four lengths. In GHP sketches the Hamming distance grows with the
 * distance, while the other sketches repeat every three objects. The quality lines are checked per
 * Params block.
 */
package sf.separability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import testutil.JobRunner;

class EstimateQualityOfSketchingTechniqueJobTest {

    @Test
    void ratesOrderPreservingSketchesOneAndOthersLower() throws Exception {
        JobRunner r = new JobRunner("EstimateQualityOfSketchingTechnique");
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            data.append("#objectKey ").append(i).append('\n').append(5 * i).append('\n');
        }
        r.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-1M.data.gz", data.toString());
        String[] techniques = {"BP_50", "GHP_50", "GHP_80", "THRR_50", "NSP_50"};
        for (String length : new String[]{"064", "128", "192", "256"}) {
            for (String technique : techniques) {
                // GHP: object i has bits 0..i-1, so the Hamming distance grows with the distance; others: bits 0..(i mod 3)-1
                StringBuilder sketches = new StringBuilder();
                for (int i = 0; i < 12; i++) {
                    // In the other techniques objects 0 and 3 both get no bits though they are 15
                    // apart, so sketch distances cannot follow the true ones.
                    int bits = technique.startsWith("GHP") ? i : i % 3;
                    sketches.append("#objectKey ").append(i).append('\n').append((1L << bits) - 1).append('\n');
                }
                r.write("c:\\Data\\2017\\2017_Separability\\Experiments\\DeCAF\\Sketches\\" + technique + "_" + length + ".data", sketches.toString());
            }
        }
        r.run(EstimateQualityOfSketchingTechnique.class, 120);
        String out = r.read("c:\\Data\\2017\\2017_Separability\\Experiments\\Decaf\\PMGeneral\\Try_adbis_integral.csv");
        // Counting the parts after splitting counts the occurrences: 36 parameter blocks with 3
        // correlations each.
        assertEquals(36, out.split("Params: ").length - 1);
        assertEquals(36 * 3, out.split("Correlation: ").length - 1);
        int rated = 0;
        for (String block : out.split("Params: ")) {
            for (String line : block.split("\n")) {
                if (line.contains("Quality (norm area)")) {
                    String[] f = line.split(";");
                    for (int i : new int[]{2, 4, 6}) {
                        double q = Double.parseDouble(f[i]);
                        // with objCount 10 or 25 most buckets hold too few distances and are left out
                        assertTrue(line.contains("GHP_") ? q == 1.0 : q < 1.0 || !block.contains("objCount:;0\n"), line);
                    }
                    rated++;
                }
            }
        }
        // Twenty quality lines per block.
        assertEquals(36 * 20, rated);
    }
}
