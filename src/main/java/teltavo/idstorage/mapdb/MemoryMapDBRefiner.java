package teltavo.idstorage.mapdb;

import java.io.IOException;
import java.io.ObjectInputStream;

import velverix.objects.LocalAbstractObject;

import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.HTreeMap;
import org.mapdb.Serializer;

/**
 * In-memory (heap) MapDB process for retrieval and refinement of data objects identified by ID.
 */
public class MemoryMapDBRefiner extends AbstractMapDBRefiner {

    private static final long serialVersionUID = 8593501L;

    //****************** Attributes ******************//

    /** Heap MapDB instance */
    protected transient DB db;

    /** MapDB storage (HTree map) */
    protected transient HTreeMap<String, LocalAbstractObject> storage;


    /**
     * Creates a heap MapDB storage; the data is not kept after serialization.
     */
    public MemoryMapDBRefiner(Serializer valueSerializer) throws IllegalArgumentException {
        super("memory MapDB ID-object storage and refiner (DATA IS LOST AFTER SERIALIZATION)", valueSerializer, DEFAULT_MAPDB_STORAGE);
        // db must exist before createStorage, which opens the map inside it.
        this.db = createMapDB();
        this.storage = createStorage();
    }

    /** Recreates MapDB on deserialization. */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Default fields are read first because createStorage needs mapDBStorageName and
        // valueSerializer. The new heap DB is empty; stored objects are not restored.
        in.defaultReadObject();
        db = createMapDB();
        storage = createStorage();
    }

    private HTreeMap<String, LocalAbstractObject> createStorage() {
        // makeOrGet reuses a map of this name if db already holds one, and otherwise creates it.
        return db.createHashMap(mapDBStorageName)
                .keySerializer(Serializer.STRING)
                .valueSerializer(valueSerializer)
                .makeOrGet();
    }

    private DB createMapDB() {
        // A heap-only DB without transactions that closes itself at JVM shutdown.
        return DBMaker.newHeapDB()
                .transactionDisable()
                .closeOnJvmShutdown()
                .make();
    }

    ////////////////////////////////////////////////
    //           Getters implementation           //
    ////////////////////////////////////////////////

    @Override
    public HTreeMap<String, LocalAbstractObject> getStorage() {
        return storage;
    }

    @Override
    protected DB getMapDB() {
        return db;
    }
}
