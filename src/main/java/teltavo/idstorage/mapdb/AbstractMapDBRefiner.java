/*
 * Implements ID-keyed object storage and refinement on a MapDB hash map. Subclasses supply the map
 * through getStorage and the open database through getMapDB, and every read, store, delete and
 * count goes straight to that map. The class also samples random objects, streams all stored
 * values into ranking and print operations, and commits, compacts or closes the database. The
 * transient random generator is rebuilt after deserialization.
 */
package teltavo.idstorage.mapdb;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import velverix.algorithms.AlgorithmMethodException;
import velverix.algorithms.NavigationProcessor;
import velverix.algorithms.impl.OneStepNavigationProcessor;
import velverix.buckets.BucketStorageException;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.AbstractObjectIterator;
import velverix.objects.util.AbstractObjectList;
import velverix.objects.util.IteratorToAbstractObjectIterator;
import velverix.operations.AbstractOperation;
import velverix.operations.RankingSingleQueryOperation;
import velverix.operations.data.BulkInsertOperation;
import velverix.operations.data.InsertOperation;
import velverix.operations.query.GetRandomObjectsQueryOperation;
import velverix.operations.query.PrintAllObjectsOperation;

import org.mapdb.DB;
import org.mapdb.HTreeMap;
import org.mapdb.Serializer;

import teltavo.idstorage.StorageAndRefinerAlgorithm;

/**
 * MapDB server process for retrieval and refinement of data objects identified by ID.
 */
public abstract class AbstractMapDBRefiner extends StorageAndRefinerAlgorithm implements Serializable {

    private static final long serialVersionUID = 8593401L;

    public static final String DEFAULT_MAPDB_STORAGE = "ID-object refiner";

    protected final String mapDBStorageName;

    protected final Serializer valueSerializer;

    /**
     * Transient, so it is not serialized; readObject recreates it, because without that it would
     * be null after deserialization and getRandomObjects would fail.
     */
    private transient Random random = new Random(System.currentTimeMillis());

    /**
     * Creates the refiner with the given name, value serializer and name of the MapDB storage.
     */
    public AbstractMapDBRefiner(String algName, Serializer valueSerializer, String mapDBStorageName) throws IllegalArgumentException {
        super(algName);
        this.valueSerializer = valueSerializer;
        this.mapDBStorageName = mapDBStorageName;
    }

    /** Resets random generator. */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // defaultReadObject leaves the transient generator null, so it must be reassigned here.
        random = new Random(System.currentTimeMillis());
    }

    /**
     * Returns a reference to the MapDB data storage.
     * @return a reference to the MapDB data storage
     */
    public abstract HTreeMap<String, LocalAbstractObject> getStorage();

    /**
     * Returns a reference to the (open) MapDB instance.
     */
    protected abstract DB getMapDB();


    ////////////////////////////////////////////////
    //        Storage methods implementation      //
    ////////////////////////////////////////////////

    @Override
    public LocalAbstractObject readObject(String id) {
        return getStorage().get(id);
    }

    @Override
    public AbstractObjectIterator<LocalAbstractObject> readObjects(Collection<String> ids) {
        // Missing IDs are printed to standard output and skipped, so the returned iterator can
        // hold fewer objects than the IDs given; the list is only pre-sized to the number of IDs.
        AbstractObjectList<LocalAbstractObject> retVal = new AbstractObjectList<>(ids.size());
        for (String string : ids) {
            LocalAbstractObject obj = getStorage().get(string);
            if (obj != null)
                retVal.add(obj);
            else
                System.out.println("ID missing during refinement: " + string);
        }
        return retVal.iterator();
    }

    @Override
    public boolean storeObject(String id, LocalAbstractObject object) throws BucketStorageException {
        // putIfAbsent returns null only when the ID had no mapping, so this is true only for new
        // IDs; an existing ID keeps its old object and the call returns false.
        return (getStorage().putIfAbsent(id, object) == null);
    }

    @Override
    public LocalAbstractObject deleteObject(String id) {
        // Returns the removed object, or null when the ID was not stored.
        return getStorage().remove(id);
    }

    @Override
    public int getNumberOfObjects() {
        return getStorage().size();
    }

    ////////////////////////////////////////////////
    //         Operation methods implementation   //
    ////////////////////////////////////////////////

    @Override
    public void insertOperation(InsertOperation op) throws BucketStorageException {
        super.insertOperation(op);
    }

    @Override
    public void bulkInsertOperation(BulkInsertOperation op) throws BucketStorageException {
        super.bulkInsertOperation(op);
    }

    /**
     * Accesses and returns random N objects from the storage (all of them if it holds fewer).
     * Every item is read from different part of the MapDB using a skip value randomly selected from
     * the interval <0;<code>getNumberOfObjects</code> / <code>getAnswerCount</code>>.
     *
     * @param operation the GetRandomObjectsQueryOperation to which the answer should be added, the operation is finished at the end of this method
     * @throws BucketStorageException if there was an error reading some of the objects
     */
    public void getRandomObjects(GetRandomObjectsQueryOperation operation) throws BucketStorageException {
        int number = operation.getAnswerCount();
        // An empty storage or a non-positive answer count ends the operation with an empty answer.
        if (getStorage().isEmpty() || number <= 0) { // no answer
            operation.endOperation();
            return;
        }
        Iterator<LocalAbstractObject> iterator = getStorage().values().iterator();
        // The loop also stops when the values iterator runs out, so the answer can hold fewer than
        // the requested number.
        for (int i = 0; i < number && iterator.hasNext(); i++) {
            // generate skip value in interval <0, N / PART_COUNT)
            int skips = random.nextInt(Math.max(1, getStorage().size() / number));
            int counter = 0;
            LocalAbstractObject nextValue;
            // The do-while reads at least one value and stops after skips+1 values or at the end
            // of the iterator, keeping the last value read. With skips 2, three values are
            // consumed and the third is added.
            do {
                nextValue = iterator.next();
            } while (iterator.hasNext() && counter++ < skips);
            operation.addToAnswer(nextValue);
        }
        operation.endOperation();
    }

    /**
     * Closes the map db if not already closed.
     */
    protected void closeMapDB() {
        DB db = getMapDB();
        // Commits before closing so pending changes are written; an already closed database is
        // left untouched, so a second call, for example from finalize after destroy, does nothing.
        if (!db.isClosed()) {
            db.commit();
            db.close();
            Logger.getLogger(AbstractMapDBRefiner.class.getName()).log(Level.INFO, "closing the MapDB");
        }
    }

    /**
     * Commits and compacts the MapDB.
     */
    public void compactMapDB() {
        DB db = getMapDB();
        // A null database is skipped; changes are committed before compaction.
        if (db != null) {
            db.commit();
            db.compact();
            Logger.getLogger(AbstractMapDBRefiner.class.getName()).log(Level.INFO, "compacting the MapDB");
        }
    }

    /**
     * Perform commit on the mapDB.
     */
    public void commitChanges() {
        DB db = getMapDB();
        if (db != null) {
            db.commit();
            Logger.getLogger(AbstractMapDBRefiner.class.getName()).log(Level.INFO, "commiting updates into MapDB");
        }
    }

    @Override
    public void destroy() throws Throwable {
        // The MapDB is closed before the parent's destroy runs.
        closeMapDB();
        super.destroy();
    }

    @Override
    public void finalize() throws Throwable {
        closeMapDB();
        super.finalize();
    }

    /**
     * Evaluates the ranking operation over every stored value in one pass; any exception is logged
     * as a warning and reported as false instead of being thrown.
     */
    public boolean processExhaustively(RankingSingleQueryOperation operation) throws CloneNotSupportedException {
        try {
            operation.evaluate(new IteratorToAbstractObjectIterator<>(getStorage().values().iterator()));
            return true;
        } catch (Exception ex) {
            Logger.getLogger(AbstractMapDBRefiner.class.getName()).warning(ex.toString());
            return false;
        }
    }

    @Override
    public NavigationProcessor<? extends AbstractOperation> getNavigationProcessor(AbstractOperation operation) {
        // A processor from the parent takes precedence; this class adds one only for
        // PrintAllObjectsOperation and returns null for every other operation.
        NavigationProcessor<? extends AbstractOperation> retVal = super.getNavigationProcessor(operation);
        if (retVal != null)
            return retVal;

        if (operation instanceof PrintAllObjectsOperation)
            return new OneStepNavigationProcessor<PrintAllObjectsOperation>((PrintAllObjectsOperation) operation) {
                @Override
                protected void process() throws AlgorithmMethodException {
                    // ONE_BY_ONE defaults to Long.MIN_VALUE, so unless a positive maximum ID is
                    // given, all values are printed through the map iterator.
                    Long maxID = operation.getParameter("ONE_BY_ONE", Long.class, Long.MIN_VALUE);
                    if (maxID > 0) {
                        processOneByOne(maxID);
                    } else {
                        try {
                            operation.printAll(getStorage().values().iterator());
                        } catch (IOException ex) {
                            throw new AlgorithmMethodException(ex);
                        }
                    }
                }

                protected void processOneByOne(long maxID) throws AlgorithmMethodException {
                    try {
                        // IDs are looked up as decimal strings from 0 to maxID inclusive. With
                        // maxID 3, the keys "0" to "3" are tried and absent ones are skipped.
                        for (long id = 0; id <= maxID; id++) {
                            try {
                                LocalAbstractObject obj = getStorage().get(String.valueOf(id));
                                if (obj != null)
                                    operation.print(obj);
                            } catch (AssertionError ex) {
                                Logger.getLogger(AbstractMapDBRefiner.class.getName()).log(Level.WARNING, "MapDB trows AssertionError when reading object with id: {0}", id);
                            }
                        }
                    } catch (IOException ex) {
                        throw new AlgorithmMethodException(ex);
                    }
                }
            };

        else
            return null;
    }

    @Override
    public String toString() {
        // Uses the algorithm name given to the constructor.
        return getName();
    }


}
