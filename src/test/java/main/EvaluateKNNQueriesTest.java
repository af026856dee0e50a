/*
 * Checks the ground truth that EvaluateKNNQueries writes. The test writes 120 data vectors and 2
 * queries to the file names the program reads, runs it, and parses the result with
 * KNNResultFileParser. For each query it compares the stored locators with the first 100 data
 * indices sorted by L2 distance, and checks the query locator and the 100th distance.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import main.tools.KNNResultFileParser;
import org.junit.jupiter.api.Test;
import sf.algorithm.SketchTestData;
import testutil.JobRunner;

/**
 * The ground truth EvaluateKNNQueries writes (Tools.printAnswer) is read back by KNNResultFileParser as the exact 100 NN.
 */
public class EvaluateKNNQueriesTest {

    @Test
    public void groundTruthHoldsThe100NearestByL2() throws Exception {
        // The program uses fixed file names under this folder, so the test writes its inputs and
        // reads its output there, resolved against the job's directory.
        String dir = "c:\\Data\\2017\\2017_Separability\\Experiments\\SIFT\\data\\";
        float[][] data = SketchTestData.vectors(120, 3, 1);
        float[][] queries = SketchTestData.vectors(2, 3, 2);
        JobRunner job = new JobRunner("EvaluateKNNQueries");
        job.write(dir + "sift-1M.data", SketchTestData.text("", data));
        // The query prefix "100" is joined with the query index, so query q is expected under the
        // locator 1000 + q.
        job.write(dir + "queryset-sift-1000.data", SketchTestData.text("100", queries));
        job.run(EvaluateKNNQueries.class, 60);

        List<KNNResultFileParser.EvaluatedQuery> gt = new KNNResultFileParser(job.dir.resolve(dir + "ground-truth-1000000_my.txt").toString()).getEvaluatedQueries();
        assertEquals(2, gt.size());
        for (int q = 0; q < 2; q++) {
            float[] query = queries[q];
            List<Integer> expected = new ArrayList<>();
            for (int i = 0; i < data.length; i++) {
                expected.add(i);
            }
            // Data objects are written with an empty prefix, so the locator of object i is i;
            // sorting the indices by distance to the query gives the exact ranking.
            expected.sort(Comparator.comparingDouble(i -> SketchTestData.dist(query, data[i])));
            assertEquals(String.valueOf(1000 + q), gt.get(q).getLocatorURI());
            assertEquals(expected.subList(0, 100), gt.get(q).getNearestNeighbours());
            // The distance is compared with a 1e-4 tolerance because it passes through the text
            // file.
            assertEquals(SketchTestData.dist(query, data[expected.get(99)]), gt.get(q).getDistances().get(99), 1e-4);
        }
    }
}
