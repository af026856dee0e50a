/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.utility;

/** The outcome with which an operation ended. */
public interface ErrorCode {
    /** Whether the operation ended with (at least partial) success. */
    boolean isSuccess();
}
