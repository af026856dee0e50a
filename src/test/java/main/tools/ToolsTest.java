/*
 * Checks the shared helpers the tools rely on, each test using its own files in a fresh JUnit
 * temporary directory. The helpers are: saving objects and reading them back by class name, the
 * object iterator's reset and count limit, CSV parsers that keep lines by field count, and
 * KNNResultFileParser's result format.
 */
package main.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import sf.objects.impl.Sketch;
import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVector;
import velverix.objects.impl.ObjectFloatVectorL2;
import velverix.objects.util.StreamGenericAbstractObjectIterator;

/**
 * The rules the tools rest on: the objects' text form, reading it again, CSV columns and the KNN result format.
 */
public class ToolsTest {

    /**
     * JUnit creates and removes this directory for each test, so files never carry over between
     * tests.
     */
    @TempDir
    Path dir;

    @Test
    public void savedObjectsAreReadBackWithLocatorsAndData() throws Exception {
        String path = dir.resolve("sketches.data").toString();
        BitSet bits = new BitSet();
        bits.set(3);
        bits.set(70);
        Tools.save(Arrays.asList(new Sketch("s1", bits), new Sketch("s2", new BitSet())).iterator(), path);
        List<Sketch> read = Tools.getObjects(Sketch.class.getName(), path);
        assertEquals(2, read.size());
        assertEquals("s1", read.get(0).getLocatorURI());
        // Equality with a sketch named "x" shows that Sketch equality compares bits and ignores
        // the locator.
        assertEquals(new Sketch("x", bits), read.get(0));
        // An empty BitSet survives the round trip with cardinality 0.
        assertEquals(0, read.get(1).getCardinality());

        String vectors = dir.resolve("vectors.data").toString();
        Tools.save(Arrays.asList(new ObjectFloatVectorL2("v", new float[]{1.5f, -2f})).iterator(), vectors);
        ObjectFloatVector v = (ObjectFloatVector) Tools.getObject(vectors, "v", ObjectFloatVectorL2.class.getName());
        assertArrayEquals(new float[]{1.5f, -2f}, v.getVectorData());
        // An unknown locator gives null rather than an exception.
        assertNull(Tools.getObject(vectors, "w", ObjectFloatVectorL2.class.getName()));
    }

    @Test
    public void iteratorResetStartsAgainAndCountLimitsTheList() throws Exception {
        Path path = Files.write(dir.resolve("v.data"), "#objectKey a\n0,0\n#objectKey b\n3,4\n#objectKey c\n6,8\n".getBytes());
        StreamGenericAbstractObjectIterator<LocalAbstractObject> it = Tools.getIterator(ObjectFloatVectorL2.class, path.toString());
        LocalAbstractObject a = it.next();
        // The L2 distance from a (0,0) to b (3,4) is 5.
        assertEquals(5f, a.getDistance(it.next()));
        // After reset the iterator starts again from the first object, a.
        it.reset();
        assertEquals("a", it.next().getLocatorURI());
        // The limit 2 stops reading after two of the three objects.
        assertEquals(2, Tools.getObjects(ObjectFloatVectorL2.class.getName(), path.toString(), 2).size());
        // A class that is not an object type is rejected when the iterator is built.
        assertThrows(IllegalArgumentException.class, () -> new StreamGenericAbstractObjectIterator<>(String.class, path.toString()));
    }

    @Test
    public void csvParsersKeepOnlyLinesWithTheirNumberOfFields() throws Exception {
        // Three lines have two fields, one line has three, and "header" has one, so the pair
        // parser keeps 0, 2 and 4, and the triplet parser keeps only 0;1.5;0.25.
        String path = Files.write(dir.resolve("px.csv"), "0;0.1\n2;0.2\n0;1.5;0.25\nheader\n4;0.3\n".getBytes()).toString();
        List<String>[] pairs = Tools.parseCsvKeysValues(path);
        assertEquals(Arrays.asList("0", "2", "4"), pairs[0]);
        assertEquals(Arrays.asList("0.1", "0.2", "0.3"), pairs[1]);
        List<String>[] triplets = Tools.parseCsvTriplets(path);
        assertEquals(Arrays.asList("0"), triplets[0]);
        assertEquals(Arrays.asList("0.25"), triplets[2]);
    }

    @Test
    public void resultParserReadsHeadersNeighboursAndStatistics() throws Exception {
        // The first query's neighbours span two lines and are joined. OperationTime and distance
        // computations lines fill the statistics, and each query= line starts another block.
        String path = Files.write(dir.resolve("ground-result.txt"), ("Query (11) returned 3 objects\n"
                + "OperationTime 42\n"
                + "1.0: 5, 2.0: 6\n"
                + "3.0: 7\n"
                + "distance computations: 123\n"
                + "query=11\n"
                + "9.0: 9\n"
                + "query=12\n"
                + "0.5: 8\n").getBytes()).toString();
        List<KNNResultFileParser.EvaluatedQuery> queries = new KNNResultFileParser(path, 2).getEvaluatedQueries();
        assertEquals(2, queries.size());
        KNNResultFileParser.EvaluatedQuery first = queries.get(0);
        assertEquals("11", first.getLocatorURI());
        assertEquals(Arrays.asList(5, 6, 7), first.getNearestNeighbours());
        assertEquals(Arrays.asList(1f, 2f, 3f), first.getDistances());
        assertEquals(42, first.getTime());
        assertEquals(123, first.getDistanceComputations());
        // The repeated query=11 block adds neither a third query nor neighbour 9 to the first one.
        assertEquals(Arrays.asList(8), queries.get(1).getNearestNeighbours());
    }
}
