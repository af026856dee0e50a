package main.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import main.tools.oldNotUsed.DistanceDistributionToHyperplanesExperiment;
import main.tools.oldNotUsed.PrintObjectToQueryDistances;
import org.junit.jupiter.api.Test;
import sf.pivotAnalyzer.EvaluateThresholdsForBallPartitioning;
import testutil.JobRunner;

/**
 * The jobs that read object files and print distances or sketch blocks: J14, J15, J18, J28, J30.
 */
public class ObjectDistanceJobsTest {

    /** Vector objects in the text form: locator then the comma-separated values, for each "locator:values" argument. */
    static String vectors(String... objects) {
        StringBuilder sb = new StringBuilder();
        for (String o : objects) {
            String[] split = o.split(":");
            sb.append("#objectKey ").append(split[0]).append('\n').append(split[1]).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void printSketchesPrintsCardinalitiesOf16BitBlocks() throws Exception {
        JobRunner job = new JobRunner("PrintSketches");
        job.write("c:\\Data\\2016\\2016_Unbalanced_sketches\\Decaf\\75_25\\sketches\\oriented_for_HWT_per_partes_switched\\256b.data",
                "#objectKey 7\n65535,0,0,-9223372036854775808\n#objectKey 8\n0,3\n");
        job.run(PrintSketches.class, 60);
        assertEquals("7\n16,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1\n8\n0,0,0,0,2,0,0,0,0,0,0,0,0,0,0,0\n", job.out);
    }

    @Test
    public void ballPartitioningThresholdIsTheMedianDistance() throws Exception {
        JobRunner job = new JobRunner("EvaluateThresholdsForBallPartitioning");
        job.write("c:\\Data\\2017\\2017_Separability\\Experiments\\SIFT\\data\\sift-p2000-random_1.data", vectors("p1:0,0", "p2:10,0"));
        job.write("c:\\Data\\2017\\2017_Separability\\Experiments\\SIFT\\data\\sift-1M.data", vectors("1:0,0", "2:1,0", "3:2,0", "4:3,0", "5:10,0"));
        job.run(EvaluateThresholdsForBallPartitioning.class, 60);
        assertEquals("p1;2.0\np2;8.0\n", job.read("c:\\Data\\2017\\2017_Separability\\Experiments\\SIFT\\pivots_BP\\Partitioning.csv"));
    }

    @Test
    public void distanceDistributionToGivenObjectMakesHistogramInBinsOf2() throws Exception {
        JobRunner job = new JobRunner("DistanceDistributionToGivenObject");
        job.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-1000-query.data", vectors("1:5,5", "0000702763:0,0"));
        job.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-1M.data.gz", vectors("a:1,0", "b:3,0", "c:0,3.5", "d:6,8"));
        job.run(DistanceDistributionToGivenObject.class, 60);
        assertEquals("0.0;1\n2.0;2\n10.0;1\n", job.out);
    }

    @Test
    public void printObjectToQueryDistancesUsesTheFirstQuery() throws Exception {
        JobRunner job = new JobRunner("PrintObjectToQueryDistances");
        job.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-1000-query.data", vectors("q1:0,0", "q2:9,9"));
        job.write("c:\\Data\\2015_Doktorske\\Desc\\profiset\\caffe\\profi-neuralnet-100K.data.gz", vectors("a:3,4", "b:0,1"));
        job.run(PrintObjectToQueryDistances.class, 60);
        assertEquals("a;5.0\nb;1.0\n", job.out);
    }

    @Test
    public void distanceDistributionToHyperplanesWritesSideDistancesAndDistanceToHyperplane() throws Exception {
        JobRunner job = new JobRunner("DistanceDistributionToHyperplanes");
        job.write("c:\\Data\\2015_Doktorske\\Desc\\pivots-random-512.data", vectors("p1:0,0", "p2:2,0"));
        job.write("objects.data", vectors("o1:0,0", "o2:3,0", "o3:9,9"));
        job.run(DistanceDistributionToHyperplanesExperiment.class, 60, "objects.data", "velverix.objects.impl.ObjectFloatVectorL2", "2");
        // one pivot pair; side 0 if closer to p1; |d0^2 - d1^2| / (2 * |p1 p2|)
        assertEquals("0;0,0;2,0;2,0;1,0\n1;3,0;1,0;2,0;2,0\n",
                job.read("c:\\Data\\2015_Doktorske\\2015_Sketches\\Pokusy\\Hyperplane\\DistToHyperplane\\DistanceDistribution.csv"));
    }
}
