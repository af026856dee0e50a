/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.buckets;

/** A storage failure. */
public class BucketStorageException extends Exception {
    private static final long serialVersionUID = 1L;
}
