/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.algorithms;

/** An operation handler of an algorithm failed. */
public class AlgorithmMethodException extends Exception {
    private static final long serialVersionUID = 1L;

    public AlgorithmMethodException(Throwable cause) {
        super(cause);
    }
}
