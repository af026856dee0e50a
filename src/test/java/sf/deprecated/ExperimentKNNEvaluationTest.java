package sf.deprecated;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import testutil.JobRunner;

/**
 * ExperimentKNNEvaluation.evaluate: pivot ranges by PivotSelector.countCover, object sketches, and
 * Experiment03 run by the Evaluator into Deviations.csv.
 */
public class ExperimentKNNEvaluationTest {

    /** The caller of evaluate, which has no main of its own. */
    public static class Caller {
        public static void main(String[] args) {
            ExperimentKNNEvaluation.evaluate(args);
        }
    }

    @Test
    public void writesObjectsByHammingDistanceOfBallSketchesThenByDistance() throws Exception {
        JobRunner job = new JobRunner("ExperimentKNNEvaluation");
        // 1-D vectors; the fourth object is beyond the count of 3 and must not widen any range
        job.write("data.txt", "#objectKey a\n1\n#objectKey b\n4\n#objectKey c\n12\n#objectKey d\n50\n");
        job.write("c:\\Data\\2015_Sketches\\Pokusy\\Queries_random_10.txt", "#objectKey q\n3\n#objectKey q2\n12\n");
        // layers {0,10} {5,20} {2,100}: ranges (covering radii of the nearest pivot) 4,2 7,0 10,0
        job.write("c:\\Data\\2015_Sketches\\Pokusy\\Jiný range\\03\\Pivots_160.txt",
                "#objectKey p0\n0\n#objectKey p1\n10\n#objectKey p2\n5\n#objectKey p3\n20\n#objectKey p4\n2\n#objectKey p5\n100\n");
        // The last argument is the object count, which bounds the range computation.
        job.run(Caller.class, 60, "data.txt", "velverix.objects.impl.ObjectFloatVectorL2", "3");
        // objects: d <= range, so a,b = {0,2,4}, c = {1,2,4}; queries: d < range, so q = {0,2,4}, q2 (on c, at the range borders) = {}
        assertEquals("1,0;0,0;q;b\n2,0;0,0;q;a\n9,0;2,0;q;c\n"
                + "0,0;3,0;q2;c\n8,0;3,0;q2;b\n11,0;3,0;q2;a\n",
                job.read("c:\\Data\\2015_Sketches\\Pokusy\\Jiný range\\03\\Deviations.csv"));
    }
}
