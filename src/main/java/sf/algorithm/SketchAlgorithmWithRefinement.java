package sf.algorithm;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.algorithms.Algorithm;
import velverix.algorithms.AlgorithmMethodException;
import velverix.algorithms.impl.ParallelSequentialScan;
import velverix.objects.LocalAbstractObject;
import velverix.operations.AnswerType;
import velverix.operations.GetCandidateSetOperation;
import velverix.operations.GetJoinCandidatesOperation;
import velverix.operations.data.BulkInsertOperation;
import velverix.operations.data.DeleteOperation;
import velverix.operations.query.ApproxKNNQueryOperation;
import velverix.operations.query.GetAllObjectsQueryOperation;
import velverix.operations.query.KNNQueryOperation;

import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.HTreeMap;
import org.mapdb.Serializer;

import sf.objects.sketchcreator.ObjectToSketchTransformator;

/**
 * Sketch filtering with refinement. Every inserted object is transformed to a sketch by the sketch creator named in
 * the properties (built from the pivots and the pivot info CSV with {@code bitCandidatesCountForCorrelation} bits,
 * then reduced to the {@code finalSketchSize} least correlated bits on the sample set). The sketches are kept in a
 * parallel sequential scan, the original objects in a MapDB file store. The candidate set of a query are the
 * {@code candidatesK} sketches nearest (Hamming distance) to the query's sketch; the approximate kNN answer is the
 * candidate set ranked by the original distance.
 * <br>Property keys: objectToSketchTranformatorClass, finalSketchSize, paralelization, candidatesK, mapDBStorageFile,
 * pivotFile, csvFileWithPivotInfo, objectClass, uniquePivots, sampleSetFile, bitCandidatesCountForCorrelation,
 * desiredCorrelation.
 */
public class SketchAlgorithmWithRefinement extends Algorithm {

    private static final long serialVersionUID = 5092113L;

    /** Name of the MapDB map of the original objects */
    private static final String MAPDB_STORAGE_NAME = "ID-object storage";

    /** Properties the algorithm was created with */
    private final Properties properties;

    /** Creator of the sketches */
    protected final ObjectToSketchTransformator sketchCreator;

    /** Sequential scan over the sketches */
    protected final ParallelSequentialScan parSequentialScan;

    /** Number of sketches in a candidate set */
    protected int candidatesK;

    /** Path to the MapDB file with the original objects */
    private final String mapDBStorageFile;

    /** MapDB instance */
    private transient DB db;

    /** Original objects by locator */
    private transient HTreeMap<String, LocalAbstractObject> storage;

    public SketchAlgorithmWithRefinement(String name, Properties props) throws Exception {
        super(name);
        this.properties = props;
        String objectClass = props.getProperty("objectClass");
        int finalSketchSize = Integer.parseInt(props.getProperty("finalSketchSize"));
        // The creator class needs a public constructor (String, String, int, String, boolean),
        // taking the pivot file, object class, bit candidate count, CSV file and unique-pivots
        // flag in that order.
        sketchCreator = (ObjectToSketchTransformator) Class.forName(props.getProperty("objectToSketchTranformatorClass"))
                .getConstructor(String.class, String.class, int.class, String.class, boolean.class)
                .newInstance(props.getProperty("pivotFile"), objectClass, Integer.parseInt(props.getProperty("bitCandidatesCountForCorrelation")),
                        props.getProperty("csvFileWithPivotInfo"), Boolean.parseBoolean(props.getProperty("uniquePivots")));
        // Bits are reduced only when the final size is smaller. Otherwise all created bits are
        // kept, and sampleSetFile and desiredCorrelation are never read.
        if (finalSketchSize < sketchCreator.getSketchLengths()) {
            sketchCreator.removeCorrelatedBits(finalSketchSize, props.getProperty("sampleSetFile"), objectClass, Float.parseFloat(props.getProperty("desiredCorrelation")));
        }
        candidatesK = Integer.parseInt(props.getProperty("candidatesK"));
        parSequentialScan = new ParallelSequentialScan(Integer.parseInt(props.getProperty("paralelization")));
        mapDBStorageFile = props.getProperty("mapDBStorageFile");
        openMapDB();
        // Clearing makes a new instance start empty even when the MapDB file remains from an
        // earlier run.
        storage.clear();
    }

    /** Reopens the MapDB store on deserialization. */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // db and storage are transient, so they are reopened from the restored file path. Nothing
        // is cleared, so the stored objects survive.
        in.defaultReadObject();
        openMapDB();
    }

    private void openMapDB() {
        // With transactions disabled, commit only flushes. The file is closed when the JVM exits.
        db = DBMaker.newFileDB(new File(mapDBStorageFile))
                .transactionDisable()
                .closeOnJvmShutdown()
                .make();
        // The Java serializer requires the stored objects to be Serializable.
        storage = db.createHashMap(MAPDB_STORAGE_NAME)
                .keySerializer(Serializer.STRING)
                .valueSerializer(Serializer.JAVA)
                .makeOrGet();
    }

    /**
     * Stores the original objects and their sketches.
     */
    public void insertObjects(BulkInsertOperation op) throws AlgorithmMethodException, NoSuchMethodException {
        List<LocalAbstractObject> sketches = new ArrayList<>();
        for (LocalAbstractObject object : op.getInsertedObjects()) {
            // The sketch carries the object's locator, which is the only link between a sketch and
            // its stored original. A repeated locator replaces the stored object.
            sketches.add(sketchCreator.transform(object));
            storage.put(object.getLocatorURI(), object);
        }
        // The originals are committed before their sketches become searchable, so candidate
        // locators can be resolved in storage.
        db.commit();
        parSequentialScan.executeOperation(new BulkInsertOperation(sketches));
        op.endOperation();
    }

    /**
     * Deletes the original objects and their sketches (the sketches have the objects' locators).
     */
    public void deleteObjects(DeleteOperation op) throws AlgorithmMethodException, NoSuchMethodException {
        for (LocalAbstractObject object : op.getObjects()) {
            storage.remove(object.getLocatorURI());
        }
        db.commit();
        // The same operation goes to the scan unchanged. Deleting the sketches relies on their
        // having the objects' locators.
        parSequentialScan.executeOperation(op);
    }

    /**
     * Puts the locators of the sketches nearest to the query's sketch into the candidate set, as many as the operation asks for.
     */
    public GetCandidateSetOperation candidateSetOp(GetCandidateSetOperation op) {
        try {
            LocalAbstractObject querySketch = sketchCreator.transform(op.getEncapsulatedOperation().getQueryObject());
            // Only the locators are needed, since the answer is rebuilt from the stored originals.
            KNNQueryOperation candPreselection = new KNNQueryOperation(querySketch, op.getCandidateSetSize(), AnswerType.NODATA_OBJECTS);
            candPreselection = parSequentialScan.executeOperation(candPreselection);
            op.addAll(candPreselection.getAnswerObjects());
            op.endOperation();
            return op;
        } catch (AlgorithmMethodException | NoSuchMethodException ex) {
            Logger.getLogger(SketchAlgorithmWithRefinement.class.getName()).log(Level.SEVERE, null, ex);
            // Wrapped because this method declares no checked exceptions.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Approximate kNN: the candidate set by sketches refined by the original distance.
     */
    public void approxKNN(ApproxKNNQueryOperation op) {
        // candidatesK, not the query's k, sets how many stored objects are ranked by the original
        // distance.
        GetCandidateSetOperation candidates = new GetCandidateSetOperation(op, candidatesK);
        candidateSetOp(candidates);
        for (String locator : candidates.getCandidateSetLocators()) {
            op.addToAnswer(storage.get(locator));
        }
        op.endOperation();
    }

    /**
     * Join candidates: for each stored object (each has its sketch), one set of its locator and the locators of the <code>candidatesK</code> sketches nearest to its sketch.
     */
    public void joinCandidates(GetJoinCandidatesOperation op) {
        for (LocalAbstractObject object : storage.values()) {
            // Each stored object is itself the query, with candidatesK both as k and as candidate
            // set size.
            GetCandidateSetOperation candidates = new GetCandidateSetOperation(new KNNQueryOperation(object, candidatesK), candidatesK);
            candidateSetOp(candidates);
            List<String> set = new ArrayList<>(candidates.getCandidateSetLocators());
            // The object's own locator is removed if present and put first. It therefore appears
            // exactly once, at index 0, whether or not the scan returned it.
            set.remove(object.getLocatorURI());
            set.add(0, object.getLocatorURI());
            op.getCandidateLocatorSets().add(set);
        }
        op.endOperation();
    }

    /**
     * Returns all sketches.
     */
    public GetAllObjectsQueryOperation getAllSketches(GetAllObjectsQueryOperation op) throws AlgorithmMethodException, NoSuchMethodException {
        return parSequentialScan.executeOperation(op);
    }

    /**
     * Prints the settings and the number of stored objects.
     */
    public void printAlgorithmInfo() {
        System.out.println("Algorithm " + getName() + ": " + getClass().getName());
        System.out.println("Sketch creator " + sketchCreator.getClass().getName() + ", sketch length " + sketchCreator.getSketchLengths());
        System.out.println("Stored objects " + storage.size() + " in MapDB " + mapDBStorageFile);
        for (String key : new TreeSet<>(properties.stringPropertyNames())) {
            System.out.println(key + "=" + properties.getProperty(key));
        }
    }

    @Override
    public void finalize() throws Throwable {
        if (!db.isClosed()) {
            // The commit flushes pending writes before the file is closed.
            db.commit();
            db.close();
        }
        super.finalize();
    }
}
