/*
 * Exercises the manager that TeltaVoExample.createManager joins over an in-memory storage and a
 * sketch index, checking answers against brute-force rankings of the generated data. The helpers
 * scan and answer both turn results into locator lists sorted by distance and then by locator, so
 * ties land in the same order on both sides. The index is configured with candidatesK set to ALL,
 * more than any data set here, so approximate queries see every object and must equal an exact
 * scan. A few tests build a TeltaVoManager by hand with explicit executors, or drive transformers
 * and storages without a manager.
 */
package teltavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static sf.algorithm.SketchTestData.objects;
import static sf.algorithm.SketchTestData.vectors;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.mapdb.Serializer;

import main.tools.Tools;
import sf.algorithm.SketchAlgorithmWithRefinement;
import sf.objects.sketchcreator.impl.GenHyperplane;
import teltavo.executor.DirectOperationExecutor;
import teltavo.filter.BooleanAttCondition;
import teltavo.filter.KeywordsCondition;
import teltavo.filter.ValueMatchCondition;
import teltavo.idstorage.MemoryHashTableRefiner;
import teltavo.idstorage.mapdb.MemoryMapDBRefiner;
import teltavo.transformer.GetCandidateSetTransformer;
import teltavo.transformer.KNNFromLocatorTransformer;
import teltavo.transformer.MultiTransformer;
import velverix.algorithms.Algorithm;
import velverix.objects.DistanceFunctionMultiObjectAggregation;
import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.MetaObjectFixedMap;
import velverix.objects.impl.ObjectBooleanAttribute;
import velverix.objects.impl.ObjectFloatVectorL2;
import velverix.objects.impl.ObjectString;
import velverix.objects.impl.ObjectStringSet;
import velverix.objects.util.AbstractObjectList;
import velverix.objects.util.RankedAbstractObject;
import velverix.operations.AbstractOperation;
import velverix.operations.AnswerType;
import velverix.operations.Approximate;
import velverix.operations.GetCandidateSetOperation;
import velverix.operations.RankingQueryOperation;
import velverix.operations.data.BulkInsertOperation;
import velverix.operations.data.DeleteByLocatorOperation;
import velverix.operations.data.SetObjectFieldOperation;
import velverix.operations.query.ApproxKNNQueryOperation;
import velverix.operations.query.ApproxRangeQueryOperation;
import velverix.operations.query.GetObjectByLocatorOperation;
import velverix.operations.query.GetObjectCountOperation;
import velverix.operations.query.GetObjectsByLocatorsOperation;
import velverix.operations.query.GetRandomObjectsQueryOperation;
import velverix.operations.query.JoinQueryOperation;
import velverix.operations.query.KNNMultiQueryOperation;
import velverix.operations.query.KNNQueryByLocatorOperation;
import velverix.operations.query.KNNQueryOperation;
import velverix.operations.query.PrintAllObjectsOperation;
import velverix.operations.query.RefineCandidateOperation;

/** The operations of the routing layer, run through the manager that {@link TeltaVoExample#createManager} joins. */
public class TeltaVoManagerTest {

    /**
     * ALL is used both as the candidate set size and as the local search budget; at 1000 it
     * exceeds both data sizes used here, 40 and 200.
     */
    static final int N = 40, K = 10, ALL = 1000;

    /**
     * JUnit gives each test a fresh directory, holding the pivot file and the MapDB store of that
     * test's index.
     */
    @TempDir
    Path dir;

    /** The sketch index over 8-bit sketches of 16 random pivots, with a candidate set of all objects. */
    SketchAlgorithmWithRefinement index() throws Exception {
        Path pivots = Files.createTempFile(dir, "pivots", ".data");
        // The pivots are saved to a file because the index reads them by the path given in
        // pivotFile.
        Tools.save(objects("p", vectors(16, 3, 3)).iterator(), pivots.toString());
        Properties props = new Properties();
        props.put("objectToSketchTranformatorClass", GenHyperplane.class.getName());
        props.put("objectClass", ObjectFloatVectorL2.class.getName());
        props.put("pivotFile", pivots.toString());
        props.put("csvFileWithPivotInfo", dir.resolve("none.csv").toString());
        props.put("bitCandidatesCountForCorrelation", "8");
        props.put("finalSketchSize", "8");
        props.put("uniquePivots", "false");
        // With candidatesK at 1000 and at most 200 objects, the candidate set is always the whole
        // data set.
        props.put("candidatesK", Integer.toString(ALL));
        props.put("paralelization", "2");
        // The store name derives from the unique temp pivot file, so each call of index gets its
        // own store.
        props.put("mapDBStorageFile", pivots + ".mapdb");
        return new SketchAlgorithmWithRefinement("index", props);
    }

    /**
     * Gives the manager a pool of four threads; field is null for plain vectors and "vec" when the
     * objects are the meta objects built below.
     */
    static TeltaVoManager manager(Algorithm storage, Algorithm index, boolean parallel, String field) {
        TeltaVoManager manager = TeltaVoExample.createManager(storage, index, parallel, field);
        manager.setOperationsThreadPool(Executors.newFixedThreadPool(4));
        return manager;
    }

    /** Locators of the objects ranked by the distance, ties by locator. */
    static <T> List<String> ranked(Collection<T> objects, ToDoubleFunction<T> distance, int k, Function<T, String> locator) {
        // Example: two objects at distance 1.0 with locators "12" and "3" come out as "12" before
        // "3", since locators compare as strings.
        return objects.stream().sorted(Comparator.<T>comparingDouble(distance).thenComparing(locator)).limit(k).map(locator).collect(Collectors.toList());
    }

    static List<String> scan(LocalAbstractObject query, Collection<? extends LocalAbstractObject> objects, int k) {
        // Copying into a list of LocalAbstractObject lets the generic helper take a collection of
        // any subtype; the float distance widens to double.
        return ranked(new ArrayList<LocalAbstractObject>(objects), query::getDistance, k, LocalAbstractObject::getLocatorURI);
    }

    static List<String> answer(RankingQueryOperation op) {
        List<RankedAbstractObject> list = new ArrayList<>();
        op.getAnswer().forEachRemaining(list::add);
        // The answer is drained and re-sorted with no limit, so only which objects the operation
        // returned and their distances matter, not its own order.
        return ranked(list, r -> r.getDistance(), Integer.MAX_VALUE, r -> r.getObject().getLocatorURI());
    }

    static ApproxKNNQueryOperation approxKnn(LocalAbstractObject query) {
        // Asks for K neighbours while searching ALL objects locally, counted as objects.
        return new ApproxKNNQueryOperation(query, K, AnswerType.ORIGINAL_OBJECTS, ALL, Approximate.LocalSearchType.ABS_OBJ_COUNT, -1f);
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void refinedApproxKnnEqualsScanWhenCandidateSetHoldsAll(boolean parallel) throws Exception {
        List<ObjectFloatVectorL2> data = objects("", vectors(N, 3, 1));
        MemoryHashTableRefiner storage = new MemoryHashTableRefiner();
        TeltaVoManager manager = manager(storage, index(), parallel, null);
        manager.executeOperation(new BulkInsertOperation(data));
        // The bulk insert through the manager must reach the storage with all 40 objects.
        assertEquals(N, storage.getNumberOfObjects());
        for (ObjectFloatVectorL2 query : objects("q", vectors(3, 3, 2))) {
            // This equality holds only because the candidate set covers every stored object.
            assertEquals(scan(query, data, K), answer(manager.executeOperation(approxKnn(query))));
        }
    }

    @Test
    void knnAndRangeByLocator() throws Exception {
        List<ObjectFloatVectorL2> data = objects("", vectors(N, 3, 1));
        TeltaVoManager manager = manager(new MemoryHashTableRefiner(), index(), true, null);
        manager.executeOperation(new BulkInsertOperation(data));
        LocalAbstractObject o5 = data.get(5), o9 = data.get(9);
        KNNQueryByLocatorOperation single = manager.executeOperation(new KNNQueryByLocatorOperation(Arrays.asList("5"), K, AnswerType.ORIGINAL_OBJECTS));
        // Object 5 is its own nearest neighbour at distance 0.
        assertEquals(scan(o5, data, K), answer(single));
        // two locators: a multi-query kNN whose candidate sets come through SubCandidatesExecutor, ranked by the geometric mean
        KNNQueryByLocatorOperation multi = manager.executeOperation(new KNNQueryByLocatorOperation(Arrays.asList("5", "9"), K, AnswerType.ORIGINAL_OBJECTS));
        // An object at distances 4 and 9 from the two queries scores sqrt(4·9) = 6.
        assertEquals(ranked(data, o -> Math.sqrt(o5.getDistance(o) * o9.getDistance(o)), K, LocalAbstractObject::getLocatorURI), answer(multi));
        // The object is looked up through the manager so the range query starts from the stored
        // copy of locator 5.
        LocalAbstractObject found = manager.executeOperation(new GetObjectByLocatorOperation("5")).getAnswerObject();
        ApproxRangeQueryOperation range = manager.executeOperation(new ApproxRangeQueryOperation(found, 12f, AnswerType.ORIGINAL_OBJECTS, ALL, Approximate.LocalSearchType.ABS_OBJ_COUNT, -1f));
        List<ObjectFloatVectorL2> within = data.stream().filter(o -> o5.getDistance(o) <= 12f).collect(Collectors.toList());
        // The limit N keeps every object within radius 12, so none of the expected range answer is
        // cut off.
        assertEquals(scan(o5, within, N), answer(range));
    }

    @Test
    void deletedLocatorIsGoneFromStorageAndIndex() throws Exception {
        List<ObjectFloatVectorL2> data = objects("", vectors(N, 3, 1));
        SketchAlgorithmWithRefinement index = index();
        TeltaVoManager manager = manager(new MemoryHashTableRefiner(), index, false, null);
        manager.executeOperation(new BulkInsertOperation(data));
        DeleteByLocatorOperation delete = manager.executeOperation(new DeleteByLocatorOperation(Arrays.asList("7", "missing")));
        // The unknown locator "missing" yields nothing; only object 7 is reported as deleted.
        assertEquals(Arrays.asList(data.get(7)), delete.getObjects());
        assertEquals(N - 1, manager.executeOperation(new GetObjectCountOperation()).getAnswer());
        assertNull(manager.executeOperation(new GetObjectByLocatorOperation("7")).getAnswerObject());
        // Querying the index directly shows the delete reached it as well as the storage: a
        // candidate set of ALL now lists 39 locators, none of them "7".
        GetCandidateSetOperation candidates = index.executeOperation(new GetCandidateSetOperation(new KNNQueryOperation(data.get(7), K), ALL));
        assertEquals(N - 1, candidates.getCandidateSetLocators().size());
        assertFalse(candidates.getCandidateSetLocators().contains("7"));
    }

    @Test
    void storageOwnOperationsOnMapDBRefiner() throws Exception {
        List<ObjectFloatVectorL2> data = objects("", vectors(N, 3, 1));
        // Same pipeline over the MapDB storage, with objects written by Java serialization.
        TeltaVoManager manager = manager(new MemoryMapDBRefiner(Serializer.JAVA), index(), true, null);
        manager.executeOperation(new BulkInsertOperation(data));
        assertEquals(scan(data.get(3), data, K), answer(manager.executeOperation(approxKnn(data.get(3)))));
        // The object read back by locator must carry the same first vector component as the
        // inserted one.
        assertEquals(data.get(3).getVectorData()[0], ((ObjectFloatVectorL2) manager.executeOperation(new GetObjectByLocatorOperation("3")).getAnswerObject()).getVectorData()[0]);
        List<LocalAbstractObject> random = manager.executeOperation(new GetRandomObjectsQueryOperation(5)).getAnswer();
        // Five random objects must have five distinct locators.
        assertEquals(5, random.stream().map(LocalAbstractObject::getLocatorURI).collect(Collectors.toSet()).size());
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        manager.executeOperation(new PrintAllObjectsOperation(printed));
        // Splitting on a marker gives one more piece than its occurrences, hence the minus one; 40
        // markers means one per stored object.
        assertEquals(N, printed.toString().split("#objectKey").length - 1);
        SetObjectFieldOperation notMeta = manager.executeOperation(new SetObjectFieldOperation("3", "name", new ObjectString("x"), false));
        // A plain vector has no named fields, so setting "name" on it does not succeed.
        assertFalse(notMeta.wasSuccessful());
    }

    /**
     * Wraps each vector under "vec", with "flag" true for even indexes and "tags" holding "Red"
     * and "x" for multiples of 3, else "blue" and "x"; e.g. index 6 gets flag true and tags Red,
     * x. The locator of the vector is kept.
     */
    static List<MetaObjectFixedMap> metaObjects(List<ObjectFloatVectorL2> vectors) {
        List<MetaObjectFixedMap> ret = new ArrayList<>();
        for (int i = 0; i < vectors.size(); i++) {
            Map<String, LocalAbstractObject> fields = new HashMap<>();
            fields.put("vec", vectors.get(i));
            fields.put("flag", new ObjectBooleanAttribute(i % 2 == 0));
            fields.put("tags", new ObjectStringSet(i % 3 == 0 ? "Red" : "blue", "x"));
            ret.add(new MetaObjectFixedMap(vectors.get(i).getLocatorURI(), fields));
        }
        return ret;
    }

    @Test
    void filterConditionsDropTheObjectsTheyShould() throws Exception {
        List<MetaObjectFixedMap> data = metaObjects(objects("", vectors(N, 3, 1)));
        MemoryHashTableRefiner storage = new MemoryHashTableRefiner();
        TeltaVoManager manager = manager(storage, index(), true, "vec");
        manager.executeOperation(new BulkInsertOperation(data));
        // a field set afterwards is seen by the filter
        for (int i = 0; i < N; i += 5) {
            // Objects 0, 5, 10 and so on get the name "skip".
            assertEquals(true, manager.executeOperation(new SetObjectFieldOperation(Integer.toString(i), "name", new ObjectString("skip"), false)).wasSuccessful());
        }
        // The query is a meta object too, built the same way from its own vector.
        MetaObjectFixedMap query = metaObjects(objects("q", vectors(1, 3, 2))).get(0);
        ApproxKNNQueryOperation knn = approxKnn(query);
        // Filters go in as parameters named FILTER_ followed by the field they test.
        knn.setParameter("FILTER_flag", new BooleanAttCondition(true, false));
        knn.setParameter("FILTER_tags", KeywordsCondition.valueOf("green:red, x"));
        knn.setParameter("FILTER_name", new ValueMatchCondition("skip", false));
        List<LocalAbstractObject> matching = new ArrayList<>();
        for (int i = 0; i < N; i++) {
            // The expected set mirrors the three filters: an even index for the flag, a multiple
            // of 3 for the tag Red (matched by the lower-case red in the condition), and no name
            // "skip".
            if (i % 2 == 0 && i % 3 == 0 && i % 5 != 0) {
                // Objects are read back from the storage so the expected ones carry the name field
                // set above.
                matching.add(storage.readObject(Integer.toString(i)));
            }
        }
        assertEquals(scan(query, matching, K), answer(manager.executeOperation(knn)));
        // Multiples of 6 below 40 are 0, 6, 12, 18, 24, 30, 36; dropping 0 and 30 leaves 5, fewer
        // than K, so every match is in the answer.
        assertEquals(5, matching.size());
    }

    @Test
    void joinOfAllCandidatesEqualsPairsWithinMu() throws Exception {
        List<ObjectFloatVectorL2> data = objects("", vectors(N, 3, 1));
        TeltaVoManager manager = manager(new MemoryHashTableRefiner(), index(), true, null);
        manager.executeOperation(new BulkInsertOperation(data));
        // Keys are "a;b" with a before b as strings, so each unordered pair appears once and no
        // object pairs with itself.
        Map<String, Float> expected = new TreeMap<>();
        for (ObjectFloatVectorL2 a : data) {
            for (ObjectFloatVectorL2 b : data) {
                if (a.getLocatorURI().compareTo(b.getLocatorURI()) < 0 && a.getDistance(b) <= 14f) {
                    expected.put(a.getLocatorURI() + ";" + b.getLocatorURI(), a.getDistance(b));
                }
            }
        }
        JoinQueryOperation join = manager.executeOperation(new JoinQueryOperation(14f));
        assertEquals(expected, join.getAnswer());
        // The join reports a candidate set of all 40 objects.
        assertEquals(N, join.getParameter("CAND_SET_COUNT"));
    }

    @Test
    void executorsMatchInTheirOrder() throws Exception {
        MemoryHashTableRefiner a = new MemoryHashTableRefiner(), b = new MemoryHashTableRefiner();
        a.executeOperation(new BulkInsertOperation(objects("", vectors(2, 3, 1))));
        b.executeOperation(new BulkInsertOperation(objects("", vectors(3, 3, 1))));
        // Storage a holds locators 0 and 1, b holds 0, 1 and 2; the three executors are tried in
        // the order given.
        TeltaVoManager manager = new TeltaVoManager(new Algorithm[] {a, b}, new String[] {"a", "b"},
                new DirectOperationExecutor(GetObjectCountOperation.class, "missing"),
                new DirectOperationExecutor(GetObjectCountOperation.class, "a"),
                new DirectOperationExecutor(GetObjectByLocatorOperation.class, "b"));
        // The count is 2, so it comes from a, even though the first executor also takes
        // GetObjectCountOperation but names an algorithm the manager does not have.
        assertEquals(2, manager.executeOperation(new GetObjectCountOperation()).getAnswer());
        // Locator "2" exists only in b, so this lookup is answered through the third executor.
        assertEquals("2", manager.executeOperation(new GetObjectByLocatorOperation("2")).getAnswerObject().getLocatorURI());
        manager.addExecutor(new DirectOperationExecutor(AbstractOperation.class, "b"), 0);
        // Added at position 0, the catch-all executor for b now answers the count first, giving 3.
        assertEquals(3, manager.executeOperation(new GetObjectCountOperation()).getAnswer());
        manager.removeExecutor(0);
        // With it removed, no executor takes GetRandomObjectsQueryOperation, so execution fails
        // with NoSuchMethodException.
        assertThrows(NoSuchMethodException.class, () -> manager.executeOperation(new GetRandomObjectsQueryOperation(1)));
    }

    @Test
    void candidateSetFilledInOneThreadIsRefinedInAnother() throws Exception {
        List<ObjectFloatVectorL2> data = objects("", vectors(N, 3, 1));
        MemoryHashTableRefiner storage = new MemoryHashTableRefiner();
        storage.executeOperation(new BulkInsertOperation(data));
        // A single catch-all executor sends every operation, the refinement included, to the
        // storage.
        TeltaVoManager manager = new TeltaVoManager(new Algorithm[] {storage}, new String[] {"storage"}, new DirectOperationExecutor(AbstractOperation.class, "storage"));
        manager.setOperationsThreadPool(Executors.newFixedThreadPool(4));
        KNNQueryOperation knn = new KNNQueryOperation(objects("q", vectors(1, 3, 2)).get(0), K);
        GetCandidateSetOperation candidates = new GetCandidateSetOperation(knn, ALL);
        // Only the first 30 objects are ever offered, so the refined answer must equal a scan over
        // just these.
        List<ObjectFloatVectorL2> produced = data.subList(0, 30);
        Thread producer = new Thread(() -> {
            for (ObjectFloatVectorL2 o : produced) {
                candidates.getCandidateSetLocators().add(o.getLocatorURI());
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return;
                }
            }
            // The candidate set is ended only after its last locator, while refinement is already
            // taking locators from it.
            candidates.endOperation();
        });
        producer.start();
        // Refinement runs in the test thread while the producer is still adding locators at about
        // one every 2 ms.
        manager.executeOperation(new RefineCandidateOperation(candidates, knn));
        assertEquals(scan(knn.getQueryObject(), produced, K), answer(knn));
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void repeatedMultiQueryKnnHoldsEachObjectOnce(boolean parallel) throws Exception {
        List<ObjectFloatVectorL2> data = objects("", vectors(200, 3, 1));
        TeltaVoManager manager = manager(new MemoryHashTableRefiner(), index(), parallel, null);
        manager.executeOperation(new BulkInsertOperation(data));
        LocalAbstractObject[] queries = objects("q", vectors(2, 3, 2)).toArray(new LocalAbstractObject[0]);
        DistanceFunctionMultiObjectAggregation geomean = DistanceFunctionMultiObjectAggregation.GEOMEAN;
        // With k equal to the data size, all 200 objects are ranked, so a duplicate or a lost
        // object changes the list.
        List<String> expected = ranked(data, o -> geomean.getDistanceMultiObject(queries, o), data.size(), LocalAbstractObject::getLocatorURI);
        // each locator comes from both candidate sets, and several refinement threads poll the merged queue at once
        for (int i = 0; i < 500; i++) {
            // Five hundred rounds give the refinement threads many chances to interleave on the
            // merged queue.
            assertEquals(expected, answer(manager.executeOperation(new KNNMultiQueryOperation(queries, data.size(), AnswerType.ORIGINAL_OBJECTS, geomean))));
        }
    }

    @Test
    void equalKeywordConditionsHashAlike() {
        // Two conditions parsed separately from the same text must hash alike.
        assertEquals(KeywordsCondition.valueOf("red, x").hashCode(), KeywordsCondition.valueOf("red, x").hashCode());
    }

    @Test
    void valueMatchOfValueAloneMatchesThatValue() {
        // Parsed from a value alone, the condition matches an ObjectString with exactly that
        // value.
        assertEquals(true, ValueMatchCondition.valueOf("skip").matches(new ObjectString("skip")));
    }

    @Test
    void mapDBRefinerAskedForMoreRandomObjectsThanItHoldsGivesAll() throws Exception {
        MemoryMapDBRefiner storage = new MemoryMapDBRefiner(Serializer.JAVA);
        storage.executeOperation(new BulkInsertOperation(objects("", vectors(3, 3, 1))));
        // Asked for 5 random objects while holding 3, the storage returns all 3.
        assertEquals(3, storage.executeOperation(new GetRandomObjectsQueryOperation(5)).getAnswer().size());
    }

    @Test
    void chainedTransformersUpdateTheOriginalThroughEachStep() throws Exception {
        List<ObjectFloatVectorL2> data = objects("", vectors(N, 3, 1));
        GetObjectsByLocatorsOperation found = new GetObjectsByLocatorsOperation(Arrays.asList("5"), null, AnswerType.ORIGINAL_OBJECTS);
        // The locator lookup is answered by hand with object 5 and ended, as the storage would
        // leave it.
        found.addToAnswer(data.get(5));
        found.endOperation();
        KNNQueryByLocatorOperation byLocator = new KNNQueryByLocatorOperation(Arrays.asList("5"), K, AnswerType.ORIGINAL_OBJECTS);
        MultiTransformer chain = new MultiTransformer(new KNNFromLocatorTransformer(), new GetCandidateSetTransformer());
        // The chain first turns the locator kNN into a kNN around the found object, then wraps
        // that in a candidate set operation.
        GetCandidateSetOperation candidates = (GetCandidateSetOperation) chain.transformOperation(byLocator, found);
        // The wrapped kNN is evaluated directly over all 40 objects.
        candidates.getEncapsulatedOperation().evaluate(new AbstractObjectList<LocalAbstractObject>(data.iterator()).iterator());
        // Updating passes the answer back through both steps, so the original locator operation
        // ends up holding the neighbours of object 5.
        chain.updateOperation(byLocator, candidates);
        assertEquals(scan(data.get(5), data, K), answer(byLocator));
    }
}
