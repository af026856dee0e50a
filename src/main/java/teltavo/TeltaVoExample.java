package teltavo;

import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import main.tools.Tools;

import velverix.algorithms.Algorithm;
import velverix.objects.LocalAbstractObject;
import velverix.objects.impl.ObjectFloatVectorL2;
import velverix.operations.AbstractOperation;
import velverix.operations.AnswerType;
import velverix.operations.Approximate;
import velverix.operations.GetCandidateSetOperation;
import velverix.operations.MergingGetCandidatesOperation;
import velverix.operations.RankingSingleQueryOperation;
import velverix.operations.data.BulkInsertOperation;
import velverix.operations.data.DeleteByLocatorOperation;
import velverix.operations.query.ApproxKNNQueryOperation;
import velverix.operations.query.JoinQueryOperation;
import velverix.operations.query.KNNMultiQueryOperation;
import velverix.operations.query.KNNQueryByLocatorOperation;

import sf.algorithm.SketchAlgorithmWithRefinement;
import sf.objects.sketchcreator.impl.GenHyperplane;
import teltavo.executor.DirectOperationExecutor;
import teltavo.executor.MultiExecutor;
import teltavo.executor.SubCandidatesExecutor;
import teltavo.executor.TransformAndExecute;
import teltavo.executor.TransformedOperationExecutor;
import teltavo.idstorage.MemoryHashTableRefiner;
import teltavo.transformer.DeleteOperationTransformer;
import teltavo.transformer.GetCandidateSetTransformer;
import teltavo.transformer.GetJoinCandidatesTransformer;
import teltavo.transformer.GetMultiCandidateSetTransformer;
import teltavo.transformer.JustInsertedObjectsTransformer;
import teltavo.transformer.KNNFromLocatorTransformer;
import teltavo.transformer.LocatorFromQueryTransformer;
import teltavo.transformer.RefineCandSetTransformer;
import teltavo.transformer.RefineJoinCandSetTransformer;

/**
 * Does the part of the framework's host program for the routing layer: creates a {@link MemoryHashTableRefiner}
 * as "storage" and a {@link SketchAlgorithmWithRefinement} as "index", joins them in a {@link TeltaVoManager}
 * and runs operations through it: insertion into both, approximate kNN of each query (candidate set from the
 * index, refined in the storage), kNN by the locator of the first data object and deletion of that locator.
 * <p>Arguments: data file, query file, pivot file, pivot-pair CSV file, sketch length; objects are {@link ObjectFloatVectorL2}.</p>
 */
public class TeltaVoExample {

    /** Number of nearest neighbours searched */
    public static final int K = 10;
    /** Size of the candidate set taken from the index */
    public static final int CANDIDATES = 1000;

    public static void main(String[] args) throws Throwable {
        String objectClass = ObjectFloatVectorL2.class.getName();
        Properties props = new Properties();
        props.put("objectToSketchTranformatorClass", GenHyperplane.class.getName());
        props.put("objectClass", objectClass);
        props.put("pivotFile", args[2]);
        props.put("csvFileWithPivotInfo", args[3]);
        props.put("bitCandidatesCountForCorrelation", args[4]);
        props.put("finalSketchSize", args[4]);
        props.put("uniquePivots", "false");
        props.put("candidatesK", Integer.toString(CANDIDATES));
        props.put("paralelization", "4");
        props.put("mapDBStorageFile", "teltavo-index.mapdb");
        SketchAlgorithmWithRefinement index = new SketchAlgorithmWithRefinement("index", props);
        TeltaVoManager manager = createManager(new MemoryHashTableRefiner(), index, true, null);
        ExecutorService pool = Executors.newFixedThreadPool(8);
        manager.setOperationsThreadPool(pool);
        try {
            run(manager, objectClass, args[0], args[1]);
        } finally {
            pool.shutdown();
            index.finalize();
        }
    }

    /** Inserts the data, searches the queries, then searches by the locator of the first data object and deletes it. */
    private static void run(TeltaVoManager manager, String objectClass, String dataFile, String queryFile) throws Exception {
        List<LocalAbstractObject> data = Tools.getObjects(objectClass, dataFile);
        BulkInsertOperation insert = manager.executeOperation(new BulkInsertOperation(data));
        System.out.println("inserted " + data.size() + " objects: " + insert.getErrorCode());
        for (LocalAbstractObject query : Tools.getObjects(objectClass, queryFile)) {
            Tools.printAnswer(manager.executeOperation(new ApproxKNNQueryOperation(query, K, AnswerType.ORIGINAL_OBJECTS,
                    CANDIDATES, Approximate.LocalSearchType.ABS_OBJ_COUNT, -1f)), System.out, false, true);
        }
        String locator = data.get(0).getLocatorURI();
        KNNQueryByLocatorOperation byLocator = manager.executeOperation(new KNNQueryByLocatorOperation(Collections.singletonList(locator), K, AnswerType.ORIGINAL_OBJECTS));
        StringBuilder answer = new StringBuilder("kNN of locator ").append(locator).append(':');
        byLocator.getAnswer().forEachRemaining(r -> answer.append(' ').append(r.getDistance()).append(": ").append(r.getObject().getLocatorURI()));
        System.out.println(answer);
        DeleteByLocatorOperation delete = manager.executeOperation(new DeleteByLocatorOperation(Collections.singletonList(locator)));
        System.out.println("deleted " + delete.getObjects().size() + " object of locator " + locator + ": " + delete.getErrorCode());
    }

    /**
     * Joins the storage and the index in a manager, as the executors, transformers and processors of this package
     * are meant to be joined.
     * @param storage the storage and refiner of the objects
     * @param index the algorithm that gives the candidate sets
     * @param parallel whether a candidate set is refined while the index fills it
     * @param field the field of meta objects the index gets (null for the whole objects)
     * @return the manager
     */
    public static TeltaVoManager createManager(Algorithm storage, Algorithm index, boolean parallel, String field) {
        return new TeltaVoManager(new Algorithm[] {storage, index}, new String[] {"storage", "index"},
                new MultiExecutor(BulkInsertOperation.class, false, null,
                        new DirectOperationExecutor(BulkInsertOperation.class, "storage"),
                        new TransformedOperationExecutor(BulkInsertOperation.class, "index", new JustInsertedObjectsTransformer(field))),
                new MultiExecutor(RankingSingleQueryOperation.class, parallel, null,
                        new TransformedOperationExecutor(RankingSingleQueryOperation.class, "index", new GetCandidateSetTransformer(field)),
                        new TransformedOperationExecutor(RankingSingleQueryOperation.class, "storage", new RefineCandSetTransformer())),
                new MultiExecutor(KNNMultiQueryOperation.class, parallel, null,
                        new TransformAndExecute(KNNMultiQueryOperation.class, new GetMultiCandidateSetTransformer(field)),
                        new TransformedOperationExecutor(KNNMultiQueryOperation.class, "storage", new RefineCandSetTransformer())),
                new SubCandidatesExecutor(MergingGetCandidatesOperation.class, new DirectOperationExecutor(GetCandidateSetOperation.class, "index")),
                new MultiExecutor(KNNQueryByLocatorOperation.class, false, null,
                        new TransformedOperationExecutor(KNNQueryByLocatorOperation.class, "storage", new LocatorFromQueryTransformer()),
                        new TransformAndExecute(KNNQueryByLocatorOperation.class, new KNNFromLocatorTransformer())),
                new MultiExecutor(DeleteByLocatorOperation.class, false, null,
                        new DirectOperationExecutor(DeleteByLocatorOperation.class, "storage"),
                        new TransformedOperationExecutor(DeleteByLocatorOperation.class, "index", new DeleteOperationTransformer(field))),
                new MultiExecutor(JoinQueryOperation.class, parallel, null,
                        new TransformedOperationExecutor(JoinQueryOperation.class, "index", new GetJoinCandidatesTransformer()),
                        new TransformedOperationExecutor(JoinQueryOperation.class, "storage", new RefineJoinCandSetTransformer())),
                new DirectOperationExecutor(AbstractOperation.class, "storage"));
    }
}
