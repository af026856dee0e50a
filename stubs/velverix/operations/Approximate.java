/* Stand-in for the velverix framework, written from the project's calls. */
package velverix.operations;

/** An approximate query, limited by a local search parameter. */
public interface Approximate {
    /** How the local search parameter is meant. */
    enum LocalSearchType {
        /** the absolute number of objects (candidate set size) */
        ABS_OBJ_COUNT
    }

    LocalSearchType getLocalSearchType();

    int getLocalSearchParam();
}
