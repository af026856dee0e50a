/*
 * Each test writes object files at the hard-coded paths a job reads and runs the job's main in a
 * JobRunner with a 60-second limit. It then compares the job's standard output or a written file
 * with numbers worked out by hand from the coordinates. SketchTestData.text builds object files
 * from float arrays, naming each object by a prefix followed by its index, as the expected
 * locators such as p0 and p1 show.
 */
package main.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static sf.algorithm.SketchTestData.text;

import main.tools.oldNotUsed.DistanceDistributionToHyperplanesExperiment;
import main.tools.oldNotUsed.PrintObjectToQueryDistances;
import org.junit.jupiter.api.Test;
import sf.pivotAnalyzer.EvaluateThresholdsForBallPartitioning;
import testutil.JobRunner;

/**
 * The jobs that read object files and print distances or sketch blocks.
 */
public class ObjectDistanceJobsTest {

    @Test
    public void printSketchesPrintsCardinalitiesOf16BitBlocks() throws Exception {
        JobRunner job = new JobRunner("PrintSketches");
        job.write("c:\\Data\\2016\\2016_Unbalanced_sketches\\Decaf\\75_25\\sketches\\oriented_for_HWT_per_partes_switched\\256b.data",
                "#objectKey 7\n65535,0,0,-9223372036854775808\n#objectKey 8\n0,3\n");
        job.run(PrintSketches.class, 60);
        // The sketch is cut into 16-bit blocks. For object 7, 65535 fills block 0 and the minimum
        // long sets only bit 255, the last block. For object 8, the value 3 is the second long,
        // setting bits 64 and 65 in block 4.
        assertEquals("7\n16,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1\n8\n0,0,0,0,2,0,0,0,0,0,0,0,0,0,0,0\n", job.out);
    }

    @Test
    public void ballPartitioningThresholdIsTheMedianDistance() throws Exception {
        JobRunner job = new JobRunner("EvaluateThresholdsForBallPartitioning");
        job.write("c:\\Data\\2017\\2017_Separability\\Experiments\\SIFT\\data\\sift-p2000-random_1.data", text("p", new float[][]{{0, 0}, {10, 0}}));
        job.write("c:\\Data\\2017\\2017_Separability\\Experiments\\SIFT\\data\\sift-1M.data", text("", new float[][]{{0, 0}, {1, 0}, {2, 0}, {3, 0}, {10, 0}}));
        job.run(EvaluateThresholdsForBallPartitioning.class, 60);
        // Distances from p0 (0,0) to the five objects are 0,1,2,3,10, so the median is 2. From p1
        // (10,0), sorted, they are 0,7,8,9,10, so the median is 8.
        assertEquals("p0;2.0\np1;8.0\n", job.read("c:\\Data\\2017\\2017_Separability\\Experiments\\SIFT\\pivots_BP\\Partitioning.csv"));
    }

    @Test
    public void distanceDistributionToGivenObjectMakesHistogramInBinsOf2() throws Exception {
        JobRunner job = new JobRunner("DistanceDistributionToGivenObject");
        job.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-1000-query.data", text("000070276", new float[][]{{5, 5}, {5, 5}, {5, 5}, {0, 0}})); // the query 0000702763 comes fourth
        job.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-1M.data.gz", text("", new float[][]{{1, 0}, {3, 0}, {0, 3.5f}, {6, 8}}));
        job.run(DistanceDistributionToGivenObject.class, 60);
        // The query is at (0,0) and the distances are 1, 3, 3.5 and 10. In bins of width 2 these
        // fall into bin 0 once, bin 2 twice (3 and 3.5) and bin 10 once.
        assertEquals("0.0;1\n2.0;2\n10.0;1\n", job.out);
    }

    @Test
    public void printObjectToQueryDistancesUsesTheFirstQuery() throws Exception {
        JobRunner job = new JobRunner("PrintObjectToQueryDistances");
        job.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-1000-query.data", text("q", new float[][]{{0, 0}, {9, 9}}));
        job.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-100K.data.gz", text("", new float[][]{{3, 4}, {0, 1}}));
        job.run(PrintObjectToQueryDistances.class, 60);
        // The distances from the first query (0,0) to (3,4) and (0,1) are 5 and 1, printed after
        // zero-based object indexes.
        assertEquals("0;5.0\n1;1.0\n", job.out);
    }

    @Test
    public void distanceDistributionToHyperplanesWritesSideDistancesAndDistanceToHyperplane() throws Exception {
        JobRunner job = new JobRunner("DistanceDistributionToHyperplanes");
        job.write("c:\\Data\\2015_Doktorske\\Desc\\pivots-random-512.data", text("p", new float[][]{{0, 0}, {2, 0}}));
        job.write("objects.data", text("o", new float[][]{{0, 0}, {3, 0}, {9, 9}}));
        // Worked for o1 at (3,0): d0=3, d1=1, so |9-1|/(2*2)=2, printed with a decimal comma. The
        // expected output has rows only for o0 and o1, not for (9,9).
        job.run(DistanceDistributionToHyperplanesExperiment.class, 60, "objects.data", "velverix.objects.impl.ObjectFloatVectorL2", "2");
        // one pivot pair; side 0 if closer to p1; |d0^2 - d1^2| / (2 * |p1 p2|)
        assertEquals("0;0,0;2,0;2,0;1,0\n1;3,0;1,0;2,0;2,0\n",
                job.read("c:\\Data\\2015_Doktorske\\2015_Sketches\\Pokusy\\Hyperplane\\DistToHyperplane\\DistanceDistribution.csv"));
    }
}
