/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations;

import velverix.utility.ErrorCode;

/** General outcomes of an operation. */
public enum OperationErrorCode implements ErrorCode {
    RESPONSE_RETURNED(true),
    QUERY_OBJ_ERROR(false);

    private final boolean success;

    OperationErrorCode(boolean success) {
        this.success = success;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }
}
