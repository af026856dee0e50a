/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.buckets;

/** The storage is full. */
public class CapacityFullException extends BucketStorageException {
    private static final long serialVersionUID = 1L;
}
