package teltavo.idstorage;

import java.util.Collection;

import velverix.buckets.BucketStorageException;
import velverix.objects.LocalAbstractObject;
import velverix.objects.util.AbstractObjectIterator;

/**
 * Persitent storage for pairs of ID and object.
 * <p>
 * The ID is unique for the stored object and it should be usually stored
 * in the object itself. This storage is similar to {@link velverix.buckets.BucketStorage}
 * but it is minimalized to key-value storage with limited values.
 * </p>
 * 
 * @param <T> type of stored objects
 */    
public interface IDStore<T extends LocalAbstractObject> {

    /**
     * Returns the single object with the given id.
     * @param id the locator of the {@link #readObject object} to read
     * @return the object assigned with the given locator, or {@code null} if not matching object was found
     */
    T readObject(String id);

    /**
     * Returns all objects specified by the list of locators.
     * @param ids the list of locators of the {@link #readObject objects} to read
     * @return an iterator of all objects assigned with the given locators, or empty iterator if no matching object was found
     */
    AbstractObjectIterator<T> readObjects(Collection<String> ids);

    /**
     * Stores the given object under the given ID.
     * If the object under the ID already exists,
     * it is not overwritten and the {@code false} is returned.
     * @param id the locator of the object to stored
     * @param object object to store
     * @return {@code true} if the object was successfully stored or {@code false} if this locator is already used
     * @throws BucketStorageException if any error occurs during the manipulation with the storage layer
     */
    boolean storeObject(String id, T object) throws BucketStorageException;

    /**
     * Deletes stored object under the given key from this storage.
     * If the locator was found and the object under the locator is removed then the object is returned.
     * Otherwise {@code null} is returned.
     *
     * @param id the locator of the object to stored
     * @return object that was deleted or {@code null} if this locator was not used
     * @throws BucketStorageException if any error occurs during the manipulation with the storage layer
     */
    T deleteObject(String id) throws BucketStorageException;

    /**
     * Returns the number of stored objects here.
     * @return the number of stored objects here
     */
    int getNumberOfObjects();
}
