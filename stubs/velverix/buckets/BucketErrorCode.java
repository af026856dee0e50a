/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.buckets;

import velverix.utility.ErrorCode;

/** Outcomes of storage operations. */
public enum BucketErrorCode implements ErrorCode {
    OBJECT_DUPLICATE(false),
    SOME_OBJECTS_INSERTED(true),
    SOME_OBJECT_NOT_FOUND(true),
    OBJECT_NOT_FOUND(false),
    OBJECT_REFUSED(false);

    private final boolean success;

    BucketErrorCode(boolean success) {
        this.success = success;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }
}
