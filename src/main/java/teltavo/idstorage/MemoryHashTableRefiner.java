/*
 * Keeps identified objects in an in-memory hash map keyed by ID and serves the storage operations
 * of StorageAndRefinerAlgorithm from it. Storing refuses an ID that is already present, while
 * reads and deletes go straight to the map. Random sampling walks the map values once with random
 * skips, and exhaustive processing hands all stored values to a ranking query. The random
 * generator is not serialized and is rebuilt after deserialization.
 */
package teltavo.idstorage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.logging.Logger;

import velverix.algorithms.Algorithm;
import velverix.buckets.BucketStorageException;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.AbstractObjectIterator;
import velverix.objects.util.AbstractObjectList;
import velverix.objects.util.IteratorToAbstractObjectIterator;
import velverix.operations.RankingSingleQueryOperation;
import velverix.operations.query.GetRandomObjectsQueryOperation;

/**
 * Simple memory storage and refiner for identified objects.
 */
public class MemoryHashTableRefiner extends StorageAndRefinerAlgorithm implements Serializable {

    private static final long serialVersionUID = 8593101L;

    private final Map<String, LocalAbstractObject> storage = new HashMap<>();
    private transient Random random;

    @Algorithm.AlgorithmConstructor(description = "Creates new memory map refiner", arguments = {})
    public MemoryHashTableRefiner() throws IllegalArgumentException {
        super("memory ID-object storage and refiner");
        this.random = new Random(System.currentTimeMillis());
    }

    /**
     * Default deserialization leaves the transient generator null, so it is recreated here;
     * without it getRandomObjects would throw.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.random = new Random(System.currentTimeMillis());
    }

    @Override
    public LocalAbstractObject readObject(String id) {
        return storage.get(id);
    }

    @Override
    public AbstractObjectIterator<LocalAbstractObject> readObjects(Collection<String> ids) {
        // IDs with no stored object are skipped, so the iterator can hold fewer objects than
        // requested IDs.
        AbstractObjectList<LocalAbstractObject> retVal = new AbstractObjectList<>(ids.size());
        for (String id : ids) {
            LocalAbstractObject obj = storage.get(id);
            if (obj != null)
                retVal.add(obj);
        }
        return retVal.iterator();
    }

    @Override
    public boolean storeObject(String id, LocalAbstractObject object) throws BucketStorageException {
        // Checking first keeps the object already stored under the ID, because put alone would
        // overwrite it; insertOperation reports a duplicate when this returns false.
        if (storage.containsKey(id))
            return false;
        storage.put(id, object);
        return true;
    }
    
    @Override
    public LocalAbstractObject deleteObject(String id) {
        return storage.remove(id);
    }
    
    @Override
    public int getNumberOfObjects() {
        return storage.size();
    }

    public void getRandomObjects(GetRandomObjectsQueryOperation operation) throws BucketStorageException {
        int number = operation.getAnswerCount();
        if (storage.isEmpty() || number <= 0) {
            operation.endOperation();
            return;
        }

        Iterator<LocalAbstractObject> iterator = storage.values().iterator();
        // stop when the storage holds fewer objects than requested
        for (int i = 0; i < number && iterator.hasNext(); i++) {
            // With 100 objects and 10 requested, skips falls in 0..9 and the do loop advances
            // skips+1 values, so picks spread over a single pass; with 5 objects and 10 requested,
            // max(1, 0) gives 1, skips is 0, and all 5 are taken in map order.
            int skips = random.nextInt(Math.max(1, storage.size() / number));
            int counter = 0;
            LocalAbstractObject nextValue;
            do {
                nextValue = iterator.next();
            } while (iterator.hasNext() && (counter++ < skips));
            operation.addToAnswer(nextValue);
        }
        operation.endOperation();
    }

    @Override
    public void destroy() throws Throwable {
        super.destroy();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    public boolean processExhaustively(RankingSingleQueryOperation operation) throws CloneNotSupportedException {
        try {
            // Any exception from the evaluation is logged as a warning and reported as false
            // instead of being rethrown.
            operation.evaluate(new IteratorToAbstractObjectIterator<LocalAbstractObject>(storage.values().iterator()));
            return true;
        } catch (Exception ex) {
            Logger.getLogger(MemoryHashTableRefiner.class.getName()).warning(ex.toString());
            return false;
        }
    }

}
