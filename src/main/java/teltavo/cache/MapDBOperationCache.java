package teltavo.cache;

import java.io.IOException;
import java.io.ObjectInputStream;

import velverix.algorithms.Algorithm;
import velverix.algorithms.NavigationDirectory;
import velverix.algorithms.NavigationProcessor;
import velverix.operations.AbstractOperation;

import org.mapdb.Caches;
import org.mapdb.DBMaker;
import org.mapdb.HTreeMap;

/**
 * This class handles caches that stores similarity search queries and their answers.
 * 
 */
public class MapDBOperationCache extends Algorithm implements NavigationDirectory {

    /** Constant that set 10% of memory for the cache by default */
    public static final double  DEFAULT_CACHE_SIZE = 0.1;

    /**
     * Type of operations this cache is created for.
     */
    protected final Class<? extends AbstractOperation> operationClass;
    
    /** Cache that will store the operations based on their string representations */
    protected transient HTreeMap<String, AbstractOperation> cache;

    public MapDBOperationCache(Class<? extends AbstractOperation> operationClass) throws IllegalArgumentException {
        super("Operation cache implemented by MapDB");
        this.operationClass = operationClass;
        this.cache = createCache();
    }

    /**
     * The cache is transient and not serialized; a deserialized instance gets a fresh, empty
     * cache.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        cache = createCache();
    }

    /**
     * Builds a new, empty cache on every call; used by both the constructor and deserialization.
     */
    private HTreeMap<String, AbstractOperation> createCache() {
        final Caches.LRU lru = new Caches.LRU(null, 1024, true);

        return DBMaker.newCacheDirect(DEFAULT_CACHE_SIZE); // percentage of free memory
    }

    @Override
    public <O extends AbstractOperation> NavigationProcessor<O> getNavigationProcessor(O operation) {
        // TODO: implement
        return null;
    }
}
