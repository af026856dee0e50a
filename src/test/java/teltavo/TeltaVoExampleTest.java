/*
 * Runs the example program in its own JVM over generated data, query and pivot files plus a
 * pivot-pair list, and checks its standard output against answers computed here by a full scan.
 * The helper nearest turns a query into the K closest data objects as "distance: locator" strings.
 * The test then requires the insert report first, one kNN line per query, the kNN of locator 0,
 * and the delete report last.
 */
package teltavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sf.algorithm.SketchTestData.objects;
import static sf.algorithm.SketchTestData.text;
import static sf.algorithm.SketchTestData.vectors;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testutil.JobRunner;
import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorL2;

public class TeltaVoExampleTest {

    /** The 10 nearest as "distance: locator", computed by a full scan. */
    static List<String> nearest(LocalAbstractObject query, List<ObjectFloatVectorL2> data) {
        // Sorting is stable, so objects at equal distance keep their order in data; each distance
        // is computed again when mapped to its string.
        return data.stream().sorted((a, b) -> Float.compare(query.getDistance(a), query.getDistance(b))).limit(TeltaVoExample.K)
                .map(o -> query.getDistance(o) + ": " + o.getLocatorURI()).collect(Collectors.toList());
    }

    @Test
    void exampleInsertsSearchesByQueryAndLocatorAndDeletes() throws Exception {
        float[][] dataVectors = vectors(30, 3, 1), queryVectors = vectors(2, 3, 2);
        List<ObjectFloatVectorL2> data = objects("", dataVectors), queries = objects("q", queryVectors);
        JobRunner job = new JobRunner("teltavo-example");
        job.write("data.txt", text("", dataVectors));
        job.write("queries.txt", text("q", queryVectors));
        job.write("pivots.txt", text("p", vectors(16, 3, 3)));
        StringBuilder pairs = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            // Eight lines pair each pivot with its mirror: p0;p15, p1;p14, and so on up to p7;p8.
            pairs.append('p').append(i).append(";p").append(15 - i).append('\n');
        }
        job.write("pairs.csv", pairs.toString());
        job.run(TeltaVoExample.class, 60, "data.txt", "queries.txt", "pivots.txt", "pairs.csv", "8");
        // Stderr of the job becomes the failure message if it exits with a nonzero code.
        assertEquals(0, job.exitCode, job.err);
        assertTrue(job.out.startsWith("inserted 30 objects: RESPONSE_RETURNED\n"), job.out);
        for (ObjectFloatVectorL2 query : queries) {
            // Each query prints its locator on one line and its neighbours on the next, joined by
            // a comma and a space.
            assertTrue(job.out.contains("query=" + query.getLocatorURI() + "\n" + String.join(", ", nearest(query, data)) + "\n"), job.out);
        }
        // The kNN by locator joins with single spaces, and object 0 comes first since it is at
        // distance 0 from itself.
        assertTrue(job.out.contains("kNN of locator 0: " + String.join(" ", nearest(data.get(0), data)) + "\n"), job.out);
        assertTrue(job.out.endsWith("deleted 1 object of locator 0: RESPONSE_RETURNED\n"), job.out);
    }
}
