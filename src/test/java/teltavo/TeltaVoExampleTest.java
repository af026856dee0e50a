package teltavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testutil.JobRunner;
import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorL2;

public class TeltaVoExampleTest {

    static String text(List<ObjectFloatVectorL2> objects) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (ObjectFloatVectorL2 o : objects) {
            o.write(out);
        }
        return out.toString();
    }

    /** The 10 nearest as "distance: locator", computed by a full scan. */
    static List<String> nearest(LocalAbstractObject query, List<ObjectFloatVectorL2> data) {
        return data.stream().sorted((a, b) -> Float.compare(query.getDistance(a), query.getDistance(b))).limit(TeltaVoExample.K)
                .map(o -> query.getDistance(o) + ": " + o.getLocatorURI()).collect(Collectors.toList());
    }

    @Test
    void exampleInsertsSearchesByQueryAndLocatorAndDeletes() throws Exception {
        List<ObjectFloatVectorL2> data = TeltaVoManagerTest.vectors("", 30, 1), queries = TeltaVoManagerTest.vectors("q", 2, 2);
        JobRunner job = new JobRunner("teltavo-example");
        job.write("data.txt", text(data));
        job.write("queries.txt", text(queries));
        job.write("pivots.txt", text(TeltaVoManagerTest.vectors("p", 16, 3)));
        StringBuilder pairs = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            pairs.append('p').append(i).append(";p").append(15 - i).append('\n');
        }
        job.write("pairs.csv", pairs.toString());
        job.run(TeltaVoExample.class, 60, "data.txt", "queries.txt", "pivots.txt", "pairs.csv", "8");
        assertEquals(0, job.exitCode, job.err);
        assertTrue(job.out.startsWith("inserted 30 objects: RESPONSE_RETURNED\n"), job.out);
        for (ObjectFloatVectorL2 query : queries) {
            assertTrue(job.out.contains("query=" + query.getLocatorURI() + "\n" + String.join(", ", nearest(query, data)) + "\n"), job.out);
        }
        assertTrue(job.out.contains("kNN of locator 0: " + String.join(" ", nearest(data.get(0), data)) + "\n"), job.out);
        assertTrue(job.out.endsWith("deleted 1 object of locator 0: RESPONSE_RETURNED\n"), job.out);
    }
}
